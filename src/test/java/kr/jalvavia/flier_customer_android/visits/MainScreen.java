package kr.jalvavia.flier_customer_android.visits;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import org.robolectric.Robolectric;

/** A fresh signed-in user (trial point taken) and the main screen the launcher opens for them. */
public final class MainScreen {
    private MainScreen() {}

    public static void signUp(String phone) {
        TestBackend.signOut();
        TestBackend.signUp(phone + "@t78.test", "pw" + phone, phone);
        ApiManager.INSTANCE.getApiService().trialMining().blockingFirst();
    }

    public static MainActivity open() {
        Intent main = TestBackend.nextActivity(AppStartTest.launch());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Lays the list out on a tall screen, so every row it holds has a view. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** Selects the tab and returns the page fragment of the given type. */
    public static <T extends Fragment> T tab(MainActivity main, int position, Class<T> type) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(position);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }
}
