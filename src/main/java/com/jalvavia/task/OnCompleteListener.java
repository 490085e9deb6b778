/*
 * Callback given the task's result on completion, or null after a failure.
 */
package com.jalvavia.task;

public interface OnCompleteListener<TResult> {
    void onComplete(TResult result);
}
