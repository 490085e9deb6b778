/*
 * Test helper that writes a push token straight into the token store Firebase keeps on the device,
 * so the app finds it as if Firebase had issued it. Reflection walks the static fields of
 * FirebaseInstanceId and the SharedPreferences held by their values, then edits every such
 * preference file.
 */
package kr.jalvavia.flier_customer_android.start;

import android.content.SharedPreferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.json.JSONObject;

/** Firebase's token store as a device holds it. */
final class FirebaseHost {
    private FirebaseHost() {}

    /** Puts an issued push token into (or, for null, takes it out of) Firebase's own token store. */
    static void token(String token) throws Exception {
        // Called before the reflection below, so static fields read there are already set; a field
        // that is still null adds nothing.
        FirebaseInstanceId.getInstance();
        // The preference key is built from the default FirebaseApp's sender id, so an app must be
        // initialised before this runs.
        String key = "|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*";
        for (Field store : FirebaseInstanceId.class.getDeclaredFields()) {
            // get(null) works only on static fields, and primitives hold no object to search.
            if (!Modifier.isStatic(store.getModifiers()) || store.getType().isPrimitive()) continue;
            store.setAccessible(true);
            Object value = store.get(null);
            // A null value yields an empty array, so the inner loop does nothing.
            for (Field f : value == null ? new Field[0] : value.getClass().getDeclaredFields()) {
                if (f.getType() != SharedPreferences.class) continue;
                f.setAccessible(true);
                // Every SharedPreferences field found gets the same change: a null token removes
                // the key, otherwise a JSON entry with the token, appVersion and the current time
                // is stored; commit writes before returning, so a launch right after sees it.
                SharedPreferences.Editor edit = ((SharedPreferences) f.get(value)).edit();
                (token == null ? edit.remove(key) : edit.putString(key, new JSONObject().put("token", token)
                        .put("appVersion", "103").put("timestamp", System.currentTimeMillis()).toString())).commit();
            }
        }
    }
}
