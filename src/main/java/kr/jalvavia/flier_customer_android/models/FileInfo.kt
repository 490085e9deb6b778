/*
 * The photo file taken for a visit-place report.
 */
package kr.jalvavia.flier_customer_android.models

import java.io.File

class FileInfo {
    var file: File? = null
}
