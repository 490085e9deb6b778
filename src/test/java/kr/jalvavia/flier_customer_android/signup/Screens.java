package kr.jalvavia.flier_customer_android.signup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import kr.jalvavia.flier_customer_android.TestBackend;
import org.robolectric.Robolectric;

/** Moves through the sign-up screens the way a user does: taps, typing, and the screens they start. */
final class Screens {
    private Screens() {}

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        frames();
        return activity;
    }

    /** Lets the main looper run the layout passes and short delays a screen posts. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The screen the given one starts next, checked to be the expected one and opened with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = TestBackend.nextActivity(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        frames();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
