// Stand-in for Realm's io.realm.RealmList (realm-android-library cannot run on the JVM): a plain list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }
}
