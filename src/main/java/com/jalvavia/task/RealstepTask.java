/*
 * Holds the outcome of one asynchronous operation and delivers it to listeners. A producer calls
 * setResult or setException, which records the outcome, marks the task complete and calls the
 * registered listeners on the producer's thread. A listener added after completion is called at
 * once on the adding thread, so registration order relative to completion does not lose the
 * callback. Consumers may instead block in getResult, which polls for a non-null result. Three
 * lock objects split the state, and both setters always take their value lock before listenerTx.
 */
package com.jalvavia.task;

public class RealstepTask<TResult> {
    /**
     * resultTx guards result, exceptionTx guards exception, and listenerTx guards the listener
     * slots and the success and complete flags.
     */
    private final Object resultTx = new Object();
    private final Object exceptionTx = new Object();

    private final Object listenerTx = new Object();

    /**
     * One slot per kind: a second add call replaces the earlier listener rather than adding to it.
     */
    private OnCompleteListener<TResult> onCompleteListener = null;
    private OnSuccessListener<TResult> onSuccessListener = null;
    private OnFailureListener<TResult> onFailureListener = null;

    private boolean success = false;
    private boolean complete = false;
    private TResult result = null;
    private Exception exception = null;

    private boolean isResultNull() {
        synchronized (resultTx) {
            return this.result == null;
        }
    }

    /**
     * If the task already finished, the listener fires immediately with the result, or with null
     * after a failure.
     */
    public RealstepTask<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (listenerTx) {
            this.onCompleteListener = listener;
            if (this.complete && listener != null) {
                listener.onComplete(this.success ? this.result : null);
            }
            return this;
        }
    }

    public RealstepTask<TResult> addOnFailureListener(OnFailureListener<TResult> listener) {
        synchronized (listenerTx) {
            this.onFailureListener = listener;
            if (this.complete && !this.success && listener != null) {
                listener.onFailure(this.exception);
            }
            return this;
        }
    }

    public RealstepTask<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        synchronized (listenerTx) {
            this.onSuccessListener = listener;
            if (this.complete && this.success && listener != null) {
                listener.onSuccess(this.result);
            }
            return this;
        }
    }

    public Exception getException() {
        synchronized (exceptionTx) {
            return this.exception;
        }
    }

    /**
     * Polls every 50 ms while result is null, for i from 0 to 60, so up to 61 sleeps, about 3.05
     * seconds, then returns whatever is stored, possibly null. Only a non-null result ends the
     * wait early, so after setException it runs the full span.
     */
    public TResult getResult() {
        int i = 0;
        while(isResultNull() && i <= 60) {
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException ignored) {
                // Restores the interrupt flag that sleep cleared and stops waiting.
                Thread.currentThread().interrupt();
                break;
            }
            i++;
        }
        synchronized (resultTx) {
            return this.result;
        }
    }

    /**
     * The completion listener receives null and the failure listener the exception, both called
     * while the locks are held. No guard stops a second call: it overwrites the state and fires
     * the listeners again.
     */
    public void setException(Exception exception) {
        synchronized (exceptionTx)
        {
            synchronized (listenerTx) {
                this.exception = exception;
                this.success = false;
                this.complete = true;

                if (this.onCompleteListener != null) {
                    onCompleteListener.onComplete(null);
                }

                if (this.onFailureListener != null) {
                    onFailureListener.onFailure(exception);
                }
            }
        }
    }

    /**
     * Calls the completion listener, then the success listener, with the same value, on this
     * thread and under both locks; a later call overwrites and fires them again.
     */
    public void setResult(TResult result) {
        synchronized (resultTx) {
            synchronized (listenerTx) {
                this.result = result;
                this.success = true;
                this.complete = true;

                if(this.onCompleteListener != null) {
                    onCompleteListener.onComplete(result);
                }

                if(this.onSuccessListener != null) {
                    onSuccessListener.onSuccess(this.result);
                }
            }
        }
    }
}
