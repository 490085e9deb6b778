// Stand-in for Realm's io.realm.RealmResults (realm-android-library cannot run on the JVM):
// a snapshot list of the objects a query found in the in-memory io.realm.Realm stand-in.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<? extends E> found) {
        super(found);
    }
}
