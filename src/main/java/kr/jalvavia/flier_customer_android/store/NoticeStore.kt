/*
 * Persists two independent lists of Notice in separate Realm files, "Notice last" and "Notice
 * newest", both at schema version 1. Each set call replaces the whole list: it deletes every
 * Notice in its file, then copies the new ones in, so an empty list leaves the file empty. The get
 * calls return query results straight from a Realm instance and leave that instance open.
 */
package kr.jalvavia.flier_customer_android.store

import io.realm.Realm
import io.realm.RealmConfiguration
import kr.jalvavia.flier_customer_android.models.Notice

object NoticeStore {

    private fun openLastRealm(): Realm {
        val config = RealmConfiguration.Builder()
            .name("Notice last")
            .schemaVersion(1)
            .build()

        return Realm.getInstance(config)
    }

    /**
     * The result is a live RealmResults tied to the Realm opened here. It can be used only on the
     * calling thread, and only while that instance stays open.
     */
    fun getLastAll(): List<Notice> {
        val realm = openLastRealm()
        val result = realm.where(Notice::class.java).findAll()
        return result
    }

    fun setLast(notices: List<Notice>) {
        // The deletion commits in its own transaction before insertion starts, so the file holds
        // no notices between the two steps.
        deleteLastNotices()
        val realm = openLastRealm()
        realm.beginTransaction()

        notices.forEach {
            // copyToRealm stores a managed copy, and the objects passed in stay unmanaged.
            realm.copyToRealm(it)
        }

        realm.commitTransaction()
        realm.close()
    }

    private fun deleteLastNotices() {
        val realm = openLastRealm()
        realm.beginTransaction()

        realm.delete(Notice::class.java)

        realm.commitTransaction()
        realm.close()
    }

    private fun openNewestRealm(): Realm {
        val config = RealmConfiguration.Builder()
            .name("Notice newest")
            .schemaVersion(1)
            .build()

        return Realm.getInstance(config)
    }

    /**
     * Follows the same rules as getLastAll, but reads the newest file.
     */
    fun getNewestAll(): List<Notice> {
        val realm = openNewestRealm()
        val result = realm.where(Notice::class.java).findAll()
        return result
    }

    fun setNewest(notices: List<Notice>) {
        deleteNewestNotices()
        val realm = openNewestRealm()
        realm.beginTransaction()

        notices.forEach {
            realm.copyToRealm(it)
        }

        realm.commitTransaction()
        realm.close()
    }

    private fun deleteNewestNotices() {
        val realm = openNewestRealm()
        // A transaction is begun only if this Realm instance is not already in one. The commit
        // below runs in either case.
        if (!realm.isInTransaction) {
            realm.beginTransaction()
        }

        realm.delete(Notice::class.java)

        realm.commitTransaction()
        realm.close()
    }
}
