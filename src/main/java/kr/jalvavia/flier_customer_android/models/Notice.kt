/*
 * Realm-stored notice keyed by id; the companion compares notice lists by id alone.
 */
package kr.jalvavia.flier_customer_android.models

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * The default id of 0 gives Kotlin a no-argument constructor, which Realm needs in order to create
 * objects.
 */
open class Notice(id: Int = 0) : RealmObject() {
    @PrimaryKey
    var id: Int
    var title: String
    var text: String
    var tag: String
    var created_at: String
    // UI-only state, not stored in Realm
    @Ignore
    var isExpanded = false

    companion object {
        /**
         * Returns true when the sizes match and every id in l1 occurs in l2, ignoring order. The
         * check runs one way only, so ids [1,1] and [1,2] compare equal.
         */
        fun isEquals(l1: List<Notice>, l2: List<Notice>): Boolean {
            if (l1.isEmpty() != l2.isEmpty()) {
                return false
            }
            if (l1.size != l2.size) {
                return false
            }
            val id1 = arrayOfNulls<Int>(l1.size)
            id1.fill(0)
            val id2 = arrayOfNulls<Int>(l2.size)
            id2.fill(0)

            var i1 = 0
            for (notice in l1) {
                id1[i1++] = notice.id
            }
            i1 = 0
            for (notice in l2) {
                id2[i1++] = notice.id
            }
            (0 until l1.size).forEach {
                if (!id2.contains(id1[it])) {
                    return false
                }
            }
            return true
        }
    }

    init {
        this.id = id
        title = ""
        text = ""
        tag = ""
        created_at = ""
    }
}
