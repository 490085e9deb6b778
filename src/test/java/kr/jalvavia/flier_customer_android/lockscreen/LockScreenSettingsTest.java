/*
 * Drives the lock-screen and notification settings screen against the test backend. The tests
 * reach it from the fifth main tab, switch marketing consent on and off while checking the
 * server's agreement status, and dismiss the lock screen for three hours or until reboot. Helpers
 * open the screen and wait for it to load, tap a row and return the dialog shown, pick a dismiss
 * option and read the shadow alarm manager. The dismiss tests then fire the scheduled alarm by
 * hand or send a boot broadcast, and check that the preference and the service start come back.
 */
package kr.jalvavia.flier_customer_android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.adapters.MainPagerAdapter;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.receivers.AlarmReceiver;
import kr.jalvavia.flier_customer_android.services.LockScreenService;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.LockScreenAlarmSettingActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.component.ProgressPreference;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingsTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** Started with the intent the more tab's lock screen row builds. */
    private static LockScreenAlarmSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenAlarmSettingActivity.class);
        LockScreenAlarmSettingActivity settings = Robolectric.buildActivity(LockScreenAlarmSettingActivity.class, intent).setup().get();
        ProgressPreference notice = settings.findViewById(R.id.progressPreference_notice_notification);
        // Waits until the notice switch becomes enabled, which the tests take as the sign that the
        // screen has finished loading.
        TestBackend.await(() -> notice.getSwitch().isEnabled());
        return settings;
    }

    private static Dialog tap(View row) {
        row.performClick();
        // Runs the click's posted work before reading the most recent dialog, so a dialog the tap
        // opens is already registered.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the lock screen row while it is on and confirms the dismiss option at this position. */
    private static void dismiss(LockScreenAlarmSettingActivity settings, int option) {
        Dialog dialog = tap(settings.findViewById(R.id.progressPreference_lock_screen));
        Spinner spinner = dialog.findViewById(R.id.lockOptionSpinner);
        // Spinner.setSelection does not deliver onItemSelected until a layout pass, so the
        // listener is called directly below with the option as both position and id.
        spinner.setSelection(option);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, option, option);
        // Confirming applies whichever dismiss option the listener recorded.
        dialog.findViewById(R.id.lock_ok).performClick();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads consent from the server rather than the switch, so the test checks what the backend
     * stored; blockingFirst waits for the first response.
     */
    private static boolean marketing() {
        return ApiManager.INSTANCE.getApiService().agreementsStatus().blockingFirst().getC_MARKETING_NOTIFICATION();
    }

    @Test
    public void moreTabOpensTheSettingsWhereMarketingConsentGoesOnAndOff() {
        // A fresh account, for which the consent switch starts unchecked, as asserted below.
        LockScreenUser.signUp();
        Intent main = TestBackend.nextActivity(AppStartTest.launch());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Index 4 is the fifth tab, whose fragment holds the lock-screen settings row.
        View more = ((MainPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getFragments()[4].requireView();
        more.findViewById(R.id.tv_lockscreen_alarm_setting).performClick();
        // The click only queues the activity intent; open() then builds the activity from an
        // equivalent intent.
        assertEquals(LockScreenAlarmSettingActivity.class.getName(), TestBackend.nextActivity(home).getComponent().getClassName());

        LockScreenAlarmSettingActivity settings = open();
        ProgressPreference notice = settings.findViewById(R.id.progressPreference_notice_notification);
        assertFalse(notice.getSwitch().isChecked());
        // While unchecked, one click turns consent on; turning it off below goes through a
        // confirmation dialog instead.
        notice.performClick();
        TestBackend.await(() -> notice.getSwitch().isChecked());
        assertTrue(marketing());
        tap(notice).findViewById(R.id.lock_ok).performClick();
        TestBackend.await(() -> !notice.getSwitch().isChecked());
        assertFalse(marketing());
    }

    @Test
    public void dismissForThreeHoursSetsTheAlarmThatTurnsItBackOn() {
        // The lock screen must be on so that the row tap shows the dismiss dialog.
        AppPreferences.INSTANCE.setLockScreen(true);
        LockScreenUser.signUp();
        LockScreenAlarmSettingActivity settings = open();
        // Taken before dismissing so the alarm's offset from now can be checked.
        long now = System.currentTimeMillis();
        // Option 0 is the three-hour dismissal, so the alarm should be 3 × 3600 = 10,800 s after
        // now.
        dismiss(settings, 0);
        assertFalse(AppPreferences.INSTANCE.isLockScreen());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The 5 s tolerance absorbs the time between reading now and the alarm being scheduled.
        assertEquals(3 * 3600, (alarm.getTriggerAtMs() - now) / 1000, 5);
        TextView summary = settings.findViewById(R.id.progressPreference_lock_screen).findViewById(R.id.textView_summary);
        assertTrue(summary.getText().toString().endsWith("부터 다시 실행"));
        assertEquals(View.VISIBLE, summary.getVisibility());

        // Drains the start queued at app launch, so the non-null check at the end proves the alarm
        // receiver started the service.
        LockScreenUser.nextService(LockScreenService.class);   // drop the one from the app's start
        // The shadow alarm manager never fires alarms, so the broadcast intent saved in the
        // alarm's PendingIntent is taken out and delivered to the receiver by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        assertTrue(AppPreferences.INSTANCE.isLockScreen());
        assertNotNull(LockScreenUser.nextService(LockScreenService.class));
    }

    @Test
    public void untilRebootLeavesNoAlarmAndBootTurnsItBackOn() {
        AppPreferences.INSTANCE.setLockScreen(true);
        LockScreenUser.signUp();
        LockScreenAlarmSettingActivity settings = open();
        // Dismisses for three hours and taps the row to switch it back on, so the until-reboot
        // option is chosen starting from the on state with a three-hour alarm already set.
        dismiss(settings, 0);
        settings.findViewById(R.id.progressPreference_lock_screen).performClick();   // on again
        dismiss(settings, 3);
        // Option 3 is until reboot; no alarm left shows that the earlier three-hour alarm was
        // replaced or cancelled.
        assertNull(alarms().getNextScheduledAlarm());
        assertFalse(AppPreferences.INSTANCE.isLockScreen());

        LockScreenUser.nextService(LockScreenService.class);
        // The boot broadcast reaches its receivers only when the looper idles on the next line.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.INSTANCE.isLockScreen());
        assertNotNull(LockScreenUser.nextService(LockScreenService.class));
    }
}
