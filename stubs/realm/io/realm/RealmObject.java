// Stand-in for Realm's io.realm.RealmObject (realm-android-library cannot run on the JVM).
// The open base class of the app's models; it holds no state, so Gson sees only the model's fields.
package io.realm;

public abstract class RealmObject {
}
