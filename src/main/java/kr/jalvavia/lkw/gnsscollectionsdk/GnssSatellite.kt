/*
 * Immutable record of one satellite from a status update: its id, constellation type, signal
 * strength, whether it was used in the fix, and its sky position.
 */
package kr.jalvavia.lkw.gnsscollectionsdk

data class GnssSatellite(
    val svid: Int,
    val type: Int,
    val snr: Float,
    val usedInFix: Boolean,
    val azimuthDegree: Float,
    val elevationDegree: Float
){
    /**
     * Brace-wrapped form for logs that lists every field in declaration order.
     */
    override fun toString(): String {
        return "{sv: ${svid}, type: ${type}, SNR: ${snr}, used: ${usedInFix}, azimuth: ${azimuthDegree}, elevation: ${elevationDegree}}"
    }
}
