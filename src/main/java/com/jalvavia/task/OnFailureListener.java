/*
 * Callback given the exception when a task fails; TResult is not used.
 */
package com.jalvavia.task;

public interface OnFailureListener<TResult> {
    void onFailure(Exception e);
}
