// Stand-in for Toasty's es.dmoral.toasty.Toasty (not served by the Maven registry): each call
// returns a plain android.widget.Toast from Toast.makeText. A colour set through Toasty.Config
// tints that kind of toast (white text); the icon flag is accepted and no icon is drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {
    private static volatile Integer infoColor;

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, infoColor);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        // Warning, error and success toasts are never tinted here, and info stays plain until
        // Config sets a colour, whereas the library tints every kind with a default colour.
        return make(context, message, duration, null);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, null);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, null);
    }

    @SuppressWarnings("deprecation")
    private static Toast make(Context context, CharSequence message, int duration, Integer color) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (color != null && view != null) {
            if (view.getBackground() != null) {
                view.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
            }
        }
        return toast;
    }

    public static final class Config {
        private Integer infoColor;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setInfoColor(int color) {
            this.infoColor = color;
            return this;
        }

        public void apply() {
            if (infoColor != null) {
                Toasty.infoColor = infoColor;
            }
        }
    }
}
