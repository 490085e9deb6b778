// Stand-in for Realm's io.realm.RealmQuery (realm-android-library cannot run on the JVM):
// a query over one model class of the in-memory io.realm.Realm stand-in.
package io.realm;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Every stored object of the class, in insertion order. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.rows(clazz));
    }
}
