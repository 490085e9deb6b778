/*
 * Drives the shop detail screen under Robolectric against the backend that TestBackend starts once
 * per class. Each test signs up its own phone number through MainScreen. It then opens the detail
 * activity in one of two ways: from the intent a nearby-list row starts, or through detail with a
 * bare advertisement id. Tests tap views and check the intents started, the clipboard, the Kakao
 * template, or the nearby list as the API returns it. The fields fill in after setup, so every
 * opening waits for the shop name to be non-empty before asserting.
 */
package kr.jalvavia.flier_customer_android.shopdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.kakao.kakaolink.v2.KakaoLinkService;
import java.util.ArrayList;
import java.util.List;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.models.AdvertisementModel;
import kr.jalvavia.flier_customer_android.views.activities.EnLargementMapActivity;
import kr.jalvavia.flier_customer_android.views.activities.ImageViewerActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.ShopDetailActivity;
import kr.jalvavia.flier_customer_android.views.fragments.main.ShopListFragment;
import kr.jalvavia.flier_customer_android.visits.MainScreen;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** The shop detail screen: from the nearby list, then with the intent the list's rows build. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {
    @BeforeClass
    public static void startServer() {
        // Runs once for the class; each test signs up a different phone number, so no test depends
        // on another's account.
        TestBackend.server();
    }

    /**
     * Builds the detail screen with the advertisement id as its only extra and returns it once the
     * name view has text, so callers can assert on loaded fields straight away.
     */
    static ShopDetailActivity detail(String adId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("advertisementId", adId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        TestBackend.await(() -> text(shop, R.id.store_Name).length() > 0);
        return shop;
    }

    /**
     * Reads a view's text as a String; an id that is missing from the layout gives a
     * NullPointerException, and one that is not a TextView gives a ClassCastException.
     */
    static String text(ShopDetailActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    /**
     * Queries the nearby list straight from the API at the same coordinates the enlarged-map test
     * expects for shop a2, and collects the advertisement ids. blockingFirst makes the call
     * synchronous, so each call shows the server's current state.
     */
    private static List<String> nearbyAds() {
        List<String> ids = new ArrayList<>();
        for (AdvertisementModel ad : ApiManager.INSTANCE.getApiService()
                .getNearByAdvertisementMainShopList(37.5648, 126.9765, 0, null, null).blockingFirst().getAdvList()) ids.add(ad.getId());
        return ids;
    }

    @Test
    public void aShopFromTheNearbyListShowsItsFields() {
        MainScreen.signUp("01070000011");
        // the Wi-Fi at Cafe Lumen (seed realstep_spots), from which Realstep's locate finds the position
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two access points with strong signals (-45 and -58 dBm) on the 2412 MHz channel become
        // the device's scan results.
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("lumen-guest", "02:00:00:00:01:01", "[ESS]", -45, 2412),
                ShadowScanResult.newInstance("lumen-staff", "02:00:00:00:01:02", "[ESS]", -58, 2412)));
        // Lets the scan request report success, so the results set above are what the scan
        // returns.
        shadowOf(wifi).setStartScanSucceeds(true);
        MainActivity main = MainScreen.open();
        // Tab index 1 holds the shop list fragment; the list is found in that fragment's root
        // view.
        RecyclerView list = MainScreen.tab(main, 1, ShopListFragment.class).requireView().findViewById(R.id.recyclerView);
        // getChildCount counts only rows that are laid out, so the list is laid out before
        // counting, and it must also have turned visible.
        TestBackend.await(() -> list.getVisibility() == View.VISIBLE && MainScreen.laidOut(list).getChildCount() > 0);
        // The click goes to the row's content area, not to the row view itself.
        list.getChildAt(0).findViewById(R.id.layout_content).performClick();
        // Uses the intent the row really started, so this test also checks what the list passes to
        // the detail screen, unlike detail, which builds its own.
        Intent intent = TestBackend.nextActivity(main);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        TestBackend.await(() -> text(shop, R.id.store_Name).length() > 0);
        // Name, address and points are the seeded values of the first nearby shop; points are
        // shown as plain digits.
        assertEquals("Cafe Lumen", text(shop, R.id.store_Name));
        assertEquals("서울 중구 세종대로 101", text(shop, R.id.textView_shop_address));
        assertEquals("150", text(shop, R.id.point));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.scroll).getVisibility());
    }

    @Test
    public void aClosedShopWithoutImagesOpens() {
        MainScreen.signUp("01070000012");
        // The scroll content must show, and the connection-problem toolbar must stay GONE, for a
        // shop whose data has no images.
        ShopDetailActivity shop = detail("a6");
        assertEquals("Pier Night Stall", text(shop, R.id.store_Name));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.toolBar_connection_problem).getVisibility());
    }

    @Test
    public void aLongIntroductionIsCutAtItsThirdLineAndKeepsItsLineBreaks() {
        MainScreen.signUp("01070000017");
        ShopDetailActivity shop = detail("a5");
        // The ellipsis is only present once the cut has been applied, so the wait returns the text
        // only when it contains "...". A first line equal to the introduction's own first line
        // shows that the line breaks survived the cut.
        String intro = TestBackend.await(() -> text(shop, R.id.introduction).contains("...") ? text(shop, R.id.introduction) : null);
        assertEquals("강변 식당", intro.split("\n")[0]);
    }

    @Test
    public void notRecommendingTakesTheShopOffTheNearbyListAndBack() {
        MainScreen.signUp("01070000013");
        ShopDetailActivity shop = detail("a2");
        // The shop must be listed before the checkbox is clicked, so its disappearance afterwards
        // is caused by the click.
        assertTrue(nearbyAds().contains("a2"));
        shop.findViewById(R.id.isRecommendedCheckbox).performClick();
        // The click's request completes asynchronously, so the nearby list is queried again until
        // a2 drops out; the second click must bring it back.
        TestBackend.await(() -> !nearbyAds().contains("a2"));
        shop.findViewById(R.id.isRecommendedCheckbox).performClick();
        TestBackend.await(() -> nearbyAds().contains("a2"));
    }

    @Test
    public void callCopyAddressAndShare() {
        MainScreen.signUp("01070000014");
        // CALL_PHONE is granted before the screen opens; the call tap is still expected to start
        // ACTION_DIAL with the shop's number as a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShopDetailActivity shop = detail("a1");
        shop.findViewById(R.id.tv_call).performClick();
        Intent dial = TestBackend.nextActivity(shop);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-000-0001", dial.getData().toString());
        // Tapping the address puts it in the first item of the clipboard's primary clip.
        shop.findViewById(R.id.textView_shop_address).performClick();
        ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("서울 중구 세종대로 101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Cleared first, so a non-null value afterwards can only come from the share tap below.
        KakaoLinkService.lastSentTemplate = null;
        shop.findViewById(R.id.share_area).performClick();
        assertNotNull(KakaoLinkService.lastSentTemplate);
    }

    @Test
    public void theImageViewerOpensOnTheTappedImage() {
        MainScreen.signUp("01070000015");
        ShopDetailActivity shop = detail("a1");
        ViewPager pager = shop.findViewById(R.id.viewpager_image);
        // The pager has no child until its adapter has created pages, hence the wait before
        // tapping the first image.
        TestBackend.await(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent viewer = TestBackend.nextActivity(shop);
        // Shop a1 has exactly one image URL, and the viewer is opened with the whole list. Built
        // from that intent, the viewer shows the shop name and starts on page 0, the image tapped.
        assertEquals(List.of("https://cdn.example/shops/s1.png"), viewer.getStringArrayListExtra("images"));
        ImageViewerActivity images = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        assertEquals("Cafe Lumen", ((TextView) images.findViewById(R.id.shop_name)).getText().toString());
        assertEquals(0, ((ViewPager) images.findViewById(R.id.viewpager_image_viewer)).getCurrentItem());
    }

    @Test
    public void theEnlargedMapOpensOnTheShop() {
        MainScreen.signUp("01070000016");
        ShopDetailActivity shop = detail("a2");
        shop.findViewById(R.id.try_full_screen).performClick();
        Intent map = TestBackend.nextActivity(shop);
        // The extras are read with 0 as default, so a missing extra fails; 1e-9 is the tolerance
        // for comparing the doubles.
        assertEquals(37.5648, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(126.9765, map.getDoubleExtra("lng", 0), 1e-9);
        // A map screen that rejected its intent during setup would already be finishing.
        assertFalse(Robolectric.buildActivity(EnLargementMapActivity.class, map).setup().get().isFinishing());
    }
}
