package com.trello.rxlifecycle2.lifecycle;

import android.view.View;

import g.a.d0;
import g.a.e0;
import g.a.s0.a_2;

/**
 * Emits a shared marker object each time the given View detaches from its window: subscribing
 * registers a listener that forwards detach callbacks to the subscriber.
 */
final class ViewDetachObservable implements e0<Object> {

  /**
   * The marker carries no data, since only its arrival matters, and attach events emit nothing.
   */
  static final Object DETACH_SENTINEL = new Object();

  final View view;

  public ViewDetachObservable(View view) {
    this.view = view;
  }

  @Override public void subscribe(d0<Object> e) {
    a_2.verifyMainThread();

    DetachListener l = new DetachListener(e);
    e.setDisposable(l);
    view.addOnAttachStateChangeListener(l);
  }

  class DetachListener extends a_2 implements View.OnAttachStateChangeListener {
    final d0<Object> observer;

    public DetachListener(d0<Object> observer) {
      this.observer = observer;
    }

    @Override protected void a() {
      // Unregisters the listener so that later detaches reach no one.
      view.removeOnAttachStateChangeListener(this);
    }

    @Override public void onViewAttachedToWindow(View v) {
    }

    @Override public void onViewDetachedFromWindow(View v) {
      observer.onNext(DETACH_SENTINEL);
    }
  }
}
