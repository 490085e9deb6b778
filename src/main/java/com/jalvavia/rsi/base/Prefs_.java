/*
 * Typed access to the SharedPreferences file named Prefs, opened with mode 0, which is private
 * mode. Each reader returns a field bound to a key with a default: an empty string for lastResult,
 * deviceUuid and apiKey, and true for firstScan. Writes go through edit(), whose editor returns
 * fields for the same keys.
 */
package com.jalvavia.rsi.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_ extends SharedPreferencesHelper {
    public Prefs_(Context context) {
        super(context.getSharedPreferences("Prefs", 0));
    }
    /**
     * Each editor field returns PrefsEditor_, so several keys can be set in one chain before
     * applying. Its key strings must match the readers' keys, or writes land under a different
     * name.
     */
    public static final class PrefsEditor_ extends EditorHelper<PrefsEditor_> {
        PrefsEditor_(SharedPreferences preferences) {
            super(preferences);
        }

        public StringPrefEditorField<PrefsEditor_> lastResult() {
            return stringField("lastResult");
        }

        public StringPrefEditorField<PrefsEditor_> deviceUuid() {
            return stringField("deviceUuid");
        }

        public StringPrefEditorField<PrefsEditor_> apiKey() {
            return stringField("apiKey");
        }

        public BooleanPrefEditorField<PrefsEditor_> firstScan() {
            return booleanField("firstScan");
        }
    }
    public StringPrefField lastResult() {
        return stringField("lastResult", "");
    }

    public StringPrefField deviceUuid() {
        return stringField("deviceUuid", "");
    }

    public StringPrefField apiKey() {
        return stringField("apiKey", "");
    }

    public BooleanPrefField firstScan() {
        // Reads true until something writes false, so a fresh install reports its first scan as
        // pending.
        return booleanField("firstScan", true);
    }

    public PrefsEditor_ edit() {
        return new PrefsEditor_(getSharedPreferences());
    }
}
