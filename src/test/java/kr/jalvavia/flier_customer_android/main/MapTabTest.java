/*
 * Checks the map tab, which fetches ads around a location fix into the shared main map store. The
 * fix helper builds the fragment's private LocationHandler by reflection and invokes it with a
 * location. The tests then wait on the store's ad list and check the zero-fix fallback to Wi-Fi,
 * marker and cluster taps, the tag filter refetch, device check-in with app upload, and the abuse
 * warning dialog. The rows helper lays out a RecyclerView so its child rows exist before their
 * names are read.
 */
package kr.jalvavia.flier_customer_android.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.algo.StaticCluster;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.models.AdvertisementModel;
import kr.jalvavia.flier_customer_android.store.MainMapStore;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.utils.EventBus;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.ShopDetailActivity;
import kr.jalvavia.flier_customer_android.views.fragments.main.MainMapFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Google Play services never readies the map here, so these tests hand the map tab its location fix
 * the way its map-ready callback's location request does (LocationHandler) and check what it computes.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @SuppressWarnings("unchecked")
    private static void fix(Fragment map, double lat, double lng) {
        try {
            // Nested classes are named with '$'; the constructor takes the outer fragment first
            // and then a boolean, passed as true below.
            Constructor<?> handler = Class.forName(MainMapFragment.class.getName() + "$LocationHandler")
                    .getDeclaredConstructor(MainMapFragment.class, boolean.class);
            handler.setAccessible(true);
            // The handler is then called as a Kotlin one-argument function with this location,
            // doing what the location request's callback does.
            Location location = new Location("fused");
            location.setLatitude(lat);
            location.setLongitude(lng);
            ((Function1<Location, ?>) handler.newInstance(map, true)).invoke(location);
        } catch (ReflectiveOperationException e) {
            // A renamed handler class or a changed constructor surfaces here as a test error
            // rather than a silent skip.
            throw new IllegalStateException(e);
        }
    }

    private static List<String> shopNames(List<AdvertisementModel> ads) {
        List<String> out = new ArrayList<>();
        for (AdvertisementModel ad : ads) out.add(ad.getShopName());
        return out;
    }

    private static List<AdvertisementModel> mapAds() {
        // The store is a singleton, so this list holds whatever the map's last fetch put there.
        return MainMapStore.Companion.getInstance().getMainMapStore().getAdvList();
    }

    private static List<String> rows(RecyclerView list) {
        // A RecyclerView creates no child rows until it is measured and laid out; the 1000 × 5000
        // bounds leave room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_name)).getText().toString());
        return out;
    }

    private static Fragment openMap() {
        MainActivity main = MainScreen.open().get();
        return MainScreen.tab(main, 0);
    }

    @Test
    public void adsAroundTheFixBecomeTheMapsAds() {
        Fragment map = openMap();
        // With a fix at these coordinates, the three expected ads come back in the order Cafe
        // Lumen, Noodle House, Green Bakery.
        fix(map, 37.5670, 126.9782);
        TestBackend.await(() -> !mapAds().isEmpty());
        assertEquals(Arrays.asList("Cafe Lumen", "Noodle House", "Green Bakery"), shopNames(mapAds()));
        assertEquals(300, MainMapStore.Companion.getInstance().getMainMapStore().getMarkerBoundary());
    }

    @Test
    public void aZeroFixLocatesAgainThroughRealstep() {
        // Sets the Wi-Fi scan to Book Corner before the map opens, so a Wi-Fi locate places the
        // device there.
        Places.scan(Places.BOOK_CORNER);
        Fragment map = openMap();
        // A 0,0 fix makes the tab locate again through Wi-Fi; the first ad becoming Book Corner
        // shows that this path ran.
        fix(map, 0, 0);
        TestBackend.await(() -> !mapAds().isEmpty() && mapAds().get(0).getShopName().equals("Book Corner"));
    }

    @Test
    public void markerAndClusterTapsFillTheOverlay() {
        Fragment map = openMap();
        fix(map, 37.5670, 126.9782);
        TestBackend.await(() -> mapAds().size() == 3);
        RecyclerView overlay = map.requireView().findViewById(R.id.recyclerView_shop_overlay);

        // Event 1010 with one ad stands for a marker tap; the overlay then lists only that shop.
        EventBus.Companion.publish(1010, mapAds().get(1));
        TestBackend.await(() -> rows(overlay).equals(Arrays.asList("Noodle House")));

        // A cluster of all three ads at the fix point, published as event 1009, stands for a
        // cluster tap.
        StaticCluster<AdvertisementModel> cluster = new StaticCluster<>(new LatLng(37.5670, 126.9782));
        for (AdvertisementModel ad : mapAds()) cluster.add(ad);
        EventBus.Companion.publish(1009, cluster);
        TestBackend.await(() -> rows(overlay).equals(Arrays.asList("Cafe Lumen", "Noodle House", "Green Bakery")));

        // Tapping the second row opens the detail of that shop's ad, whose id is a2.
        overlay.getChildAt(1).findViewById(R.id.layout_content).performClick();
        Intent detail = TestBackend.nextActivity(map.requireActivity());
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a2", detail.getStringExtra("advertisementId"));
    }

    @Test
    public void theTagFilterRefetchesWithTheCheckedTags() {
        Fragment map = openMap();
        fix(map, 37.5670, 126.9782);
        TestBackend.await(() -> mapAds().size() == 3);
        View view = map.requireView();
        RecyclerView tags = view.findViewById(R.id.recyclerView_filter);
        view.findViewById(R.id.imageView_filter).performClick();
        // Opening the filter loads the tag list; the test waits for its four tags.
        TestBackend.await(() -> tags.getAdapter().getItemCount() == 4);
        CheckBox all = view.findViewById(R.id.checkBox_filter_all);
        // Clears "all" first so that a single tag can be chosen; checking the first tag must leave
        // "all" unchecked.
        all.setChecked(false);
        // Lays out the tag list so its rows exist as children before one is checked.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 2000);
        ((CheckBox) tags.getChildAt(0)).setChecked(true);
        assertEquals(false, all.isChecked());
        // Clicking the filter icon again applies the checked tag, and the refetch returns only
        // Cafe Lumen.
        view.findViewById(R.id.imageView_filter).performClick();
        TestBackend.await(() -> shopNames(mapAds()).equals(Arrays.asList("Cafe Lumen")));
    }

    @Test
    public void theDeviceChecksInThenUploadsItsApps() {
        openMap();
        // Check-in stores a device UUID; at that point the package upload date is still empty.
        TestBackend.await(() -> AppPreferences.INSTANCE.getDeviceUuId() != null && !AppPreferences.INSTANCE.getDeviceUuId().isEmpty());
        assertEquals("", AppPreferences.INSTANCE.getPackagesRegisterDate());
        // Launching again, after check-in, is what leads to the app list upload, shown by the
        // register date being set.
        MainScreen.launch();
        TestBackend.await(() -> !AppPreferences.INSTANCE.getPackagesRegisterDate().isEmpty());
    }

    @Test
    public void oneAndTwoStrikesShowTheAbuseWarning() {
        // One pass with one strike and one with two, each with a new account.
        for (int strikes = 1; strikes <= 2; strikes++) {
            String email = MainScreen.signUp();
            for (int i = 1; i <= strikes; i++) TestBackend.server().recordAbuse(email, "Shop " + i);
            MainScreen.launch();
            // Returns the most recent dialog only once it has the place-name field, so other
            // dialogs shown before it are passed over.
            Dialog dialog = TestBackend.await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.place_name) != null ? ShadowDialog.getLatestDialog() : null);
            assertEquals("Shop 1", ((TextView) dialog.findViewById(R.id.place_name)).getText().toString());
            // The second abuse row appears only with two strikes.
            assertEquals(strikes == 2 ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.ll_abusing_count2).getVisibility());
            if (strikes == 2) assertEquals("Shop 2", ((TextView) dialog.findViewById(R.id.place_name2)).getText().toString());
            // Clears the recorded dialogs so the second pass cannot find the first pass's dialog.
            ShadowDialog.reset();
        }
    }
}
