package com.trello.rxlifecycle2.lifecycle;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits a shared marker object each time the given View detaches from its window: subscribing
 * registers a listener that forwards detach callbacks to the subscriber.
 */
final class ViewDetachObservable implements ObservableOnSubscribe<Object> {

  /**
   * The marker carries no data, since only its arrival matters, and attach events emit nothing.
   */
  static final Object DETACH_SENTINEL = new Object();

  final View view;

  public ViewDetachObservable(View view) {
    this.view = view;
  }

  @Override public void subscribe(ObservableEmitter<Object> e) {
    MainThreadDisposable.verifyMainThread();

    DetachListener l = new DetachListener(e);
    e.setDisposable(l);
    view.addOnAttachStateChangeListener(l);
  }

  class DetachListener extends MainThreadDisposable implements View.OnAttachStateChangeListener {
    final ObservableEmitter<Object> observer;

    public DetachListener(ObservableEmitter<Object> observer) {
      this.observer = observer;
    }

    @Override protected void onDispose() {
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
