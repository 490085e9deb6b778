/*
 * Declares the contract through which a clause hands a suspend block to b_2 for selection.
 */
package kotlinx.coroutines.d2

/**
 * Select clause that takes no value and registers itself with a select instance.
 */
interface a_2 {
    fun <R> registerSelectClause0(select: b_2<R>, block: suspend () -> R)
}
