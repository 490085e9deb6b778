/*
 * Callback given the result when a task completes successfully.
 */
package com.jalvavia.task;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
