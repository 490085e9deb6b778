/*
 * Filters raw satellite lists and passes what remains to the callback given at construction. The
 * empty companion serves as the receiver for the PRN conversion extension functions.
 */
package kr.jalvavia.lkw.gnsscollectionsdk

class GnssSatelliteController(
    private val outputCallback: (gnssSatellites: List<GnssSatellite>) -> Unit
) {

    /**
     * Keeps only entries whose SNR is strictly above zero, in their original order, and returns a
     * new list without changing the input.
     */
    private fun filterInvalidSatellites(gnssSatellites: List<GnssSatellite>): List<GnssSatellite> {
        val filteredList = arrayListOf<GnssSatellite>()
        gnssSatellites.forEach {
            it.run {
                if (snr > 0f) {
                    filteredList.add(this)
                }
            }
        }

        return filteredList
    }

    /**
     * Calls the callback synchronously, even when filtering leaves the list empty.
     */
    fun onSatelliteListReceived(gnssSatellites: List<GnssSatellite>) {
        val filteredGnssSatelliteList = filterInvalidSatellites(gnssSatellites)

        outputCallback(filteredGnssSatelliteList)
    }

    companion object
}
