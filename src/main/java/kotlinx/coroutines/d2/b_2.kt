/*
 * Declares what a select instance offers to its clauses: checking and claiming the selected state,
 * attaching handles to dispose when the select completes, and finishing through its continuation
 * or with an exception. A clause is expected to claim selection through trySelect or one of its
 * variants before running its block.
 */
package kotlinx.coroutines.d2

import kotlin.coroutines.Continuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.internal.AtomicDesc
import kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp

/**
 * Representation of a select instance. This instance is called _selected_ when
 * the clause to execute is already picked.
 */
interface b_2<in R> {

    /**
     * The continuation of this select instance.
     */
    val completion: Continuation<R>

    /**
     * Returns `true` if this select operation is already selected.
     */
    fun isSelected(): Boolean

    /**
     * Registers a handle to be disposed when this select instance completes.
     */
    fun disposeOnSelect(handle: DisposableHandle)

    /**
     * Tries to select this instance; returns `true` on success.
     */
    fun trySelect(): Boolean

    /**
     * Unlike trySelect, this and performAtomicTrySelect return Any? rather than Boolean, so
     * callers must inspect the returned object instead of a plain flag.
     */
    fun trySelectOther(otherOp: PrepareOp): Any?

    fun performAtomicTrySelect(desc: AtomicDesc): Any?

    fun resumeSelectWithException(exception: Throwable)
}
