/*
 * Checks the shop-list tab of the main screen: nearby shops in distance bands with a load-more
 * row, the tag filter dialog, the empty state without a position, and a list filled from a
 * location fix before the tab is shown. Each test sets the scanned place with Places.scan before
 * MainScreen.open, waits with TestBackend.await for the list or empty layout to show, then reads
 * rows through rows(), which lays the RecyclerView out so its children exist. loadMore clicks the
 * last child, so it relies on rows() having laid the list out first.
 */
package kr.jalvavia.flier_customer_android.main;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.adapters.MainPagerAdapter;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.NearbyAdvertisementLoader;
import kr.jalvavia.flier_customer_android.views.activities.ShopDetailActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the backend is in place for each test.
        TestBackend.server();
    }

    /** The shop-list tab of a freshly opened main screen, after its first fetch ended. */
    private static View openShopList(MainActivity main) {
        return MainScreen.tab(main, 1).requireView();
    }

    /** The shop names shown, then "+" for the load-more row. */
    private static List<String> rows(View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // Measuring with spec 0 (unspecified) and laying out 10000 pixels tall makes the
        // RecyclerView create a child for every row, not just a screen's worth.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textView_name);
            // Only shop rows have textView_name, so a child without it is the load-more row and is
            // recorded as "+".
            out.add(name == null ? "+" : name.getText().toString());
        }
        return out;
    }

    private static void loadMore(View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The load-more row is the last laid-out child; its distance text is the clickable part.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.textView_more_distance).performClick();
    }

    @Test
    public void nearbyShopsInDistanceBandsWithLoadMoreAndFilter() {
        Places.scan(Places.CAFE_LUMEN);
        MainActivity main = MainScreen.open().get();
        View tab = openShopList(main);
        // The list becomes visible only after the first fetch, so reading rows earlier would give
        // an empty list.
        TestBackend.await(() -> tab.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        List<String> first = rows(tab);
        assertEquals("+", first.get(first.size() - 1));
        assertEquals(Arrays.asList("Cafe Lumen", "Noodle House"), first.subList(0, 2));
        // Noodle House's 80 points show the silver icon; gold is kept for 1000 points and more.
        ImageView noodleGold = ((RecyclerView) tab.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.imageView_gold);
        // Drawables are compared by constant state because getDrawable returns a new instance each
        // time.
        assertEquals(main.getDrawable(R.drawable.ic_gold_silver_24dp).getConstantState(), noodleGold.getDrawable().getConstantState());

        // Each click fetches the next distance band; after the third, the list is complete and the
        // load-more row is gone.
        loadMore(tab);
        TestBackend.await(() -> rows(tab).contains("Book Corner"));
        loadMore(tab);
        TestBackend.await(() -> rows(tab).contains("Harbor Diner"));
        loadMore(tab);
        TestBackend.await(() -> !rows(tab).contains("+"));

        tab.findViewById(R.id.imageView_filter).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView tags = dialog.findViewById(R.id.recyclerView);
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 2000);
        // Starts at child 1, leaving the first child as it is, and checks only the tag whose text
        // equals 음식점 while unchecking every other tag.
        for (int i = 1; i < tags.getChildCount(); i++) {
            CheckBox tag = (CheckBox) tags.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence, not a String.
            tag.setChecked("음식점".contentEquals(tag.getText()));
        }
        ((CheckBox) dialog.findViewById(R.id.checkBox_open)).setChecked(false);
        dialog.findViewById(R.id.button_ok).performClick();
        // With that one tag the list shrinks to Noodle House plus the load-more row.
        TestBackend.await(() -> rows(tab).equals(Arrays.asList("Noodle House", "+")));

        RecyclerView list = tab.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.layout_content).performClick();
        android.content.Intent detail = TestBackend.nextActivity(main);
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Noodle House's row carries advertisement a2, which the detail screen receives as an
        // extra.
        assertEquals("a2", detail.getStringExtra("advertisementId"));
    }

    @Test
    public void withoutAPositionTheListShowsNoShopNear() {
        Places.scan();
        MainActivity main = MainScreen.open().get();
        View tab = openShopList(main);
        // The empty layout may not be inflated yet, so the null check must come before the
        // visibility check.
        TestBackend.await(() -> tab.findViewById(R.id.layoutEmptyNearShop) != null
                && tab.findViewById(R.id.layoutEmptyNearShop).getVisibility() == View.VISIBLE);
        // The shimmer placeholder must be gone once the empty state is shown.
        assertEquals(View.GONE, tab.findViewById(R.id.layout_shimmer).getVisibility());
    }

    /** The main screen hands its location fix to NearbyAdvertisementLoader; that page fills the list before the tab is shown. */
    @Test
    public void theMainScreensNearbyPageFillsTheListBeforeTheTabIsShown() {
        Places.scan();
        MainActivity main = MainScreen.open().get();
        Location here = new Location("fused");
        here.setLatitude(37.5670);
        here.setLongitude(126.9782);
        // The fix is passed straight to the loader, as the main screen would, instead of coming
        // from a location provider.
        NearbyAdvertisementLoader.INSTANCE.invoke(here);
        // The fragment is taken from the pager adapter without selecting it, so the tab has not
        // been shown yet.
        View tab = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getFragments()[1].requireView();
        TestBackend.await(() -> tab.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        List<String> page = rows(tab);
        // Green Bakery keeps bakery hours, so whether it joins the open shops depends on the clock.
        assertEquals(Arrays.asList("Cafe Lumen", "Noodle House"), page.subList(0, 2));
        assertEquals("+", page.get(page.size() - 1));
        openShopList(main);
        // Showing the tab afterwards must keep the rows the loader already filled, not replace
        // them.
        assertEquals(page, rows(tab));
    }
}
