/*
 * Separates a first back press from a second one within interval milliseconds (default 2000); the
 * second press receives the gap in milliseconds.
 */
package kr.jalvavia.flier_customer_android.utils

class DoubleBackPressHandler(
        private val interval: Long = 2000,
        var onPressedOnce: (() -> Unit)? = null,
        var onPressedTwice: ((Long) -> Unit)? = null
) {
    private var lastPressedTime: Long = 0

    fun onBackPressed() {
        val currentTime = System.currentTimeMillis()

        when {
            currentTime > lastPressedTime + interval -> {
                lastPressedTime = currentTime
                onPressedOnce?.invoke()
            }
            // A second press does not reset lastPressedTime, so every further press inside the
            // same window also counts as a second press.
            currentTime <= lastPressedTime + interval -> {
                onPressedTwice?.invoke(currentTime - lastPressedTime)
            }
        }
    }
}
