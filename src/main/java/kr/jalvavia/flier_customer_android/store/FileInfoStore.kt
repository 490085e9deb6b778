/*
 * Holds one process-wide FileInfo in a singleton that is created when the companion loads. Only
 * the instance getter is synchronized; reads and writes of fileInfo itself are not.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.models.FileInfo

class FileInfoStore {
    var fileInfo: FileInfo = FileInfo()

    companion object {
        private var mInstance: FileInfoStore = FileInfoStore()

        @get:Synchronized
        val instance: FileInfoStore
            get() {
                return mInstance
            }
    }
}
