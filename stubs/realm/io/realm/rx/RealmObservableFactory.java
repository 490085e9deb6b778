// Stand-in for Realm's io.realm.rx.RealmObservableFactory (realm-android-library cannot run on the
// JVM). The in-memory Realm stand-in offers no Rx streams; this only carries the setting given to
// RealmConfiguration.Builder.rxFactory.
package io.realm.rx;

public class RealmObservableFactory {
    private final boolean emitFrozenObjects;

    public RealmObservableFactory(boolean emitFrozenObjects) {
        this.emitFrozenObjects = emitFrozenObjects;
    }
}
