package com.trello.rxlifecycle2.lifecycle;

/**
 * Simplified representation of common lifecycle events.
 */
public enum LifecycleEvent {
  /** {@link Activity#onCreate} e {@link Fragment#onCreate} e outros */
  CREATE,
  /** {@link Activity#onStart} e {@link Fragment#onStart} e outros */
  START,
  /** {@link Activity#onResume} e {@link Fragment#onResume} e outros */
  RESUME,
  /** {@link Activity#onPause} e {@link Fragment#onPause} e outros */
  PAUSE,
  /** {@link Activity#onStop} e {@link Fragment#onStop} e outros */
  STOP,
  /**
   * {@link Fragment#onDestroyView()} para uma {@link Fragment} ou {@link Activity#onDestroy()} para
   * {@link Activity}
   */
  DESTROY
}
