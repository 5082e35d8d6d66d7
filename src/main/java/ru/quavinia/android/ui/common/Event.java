package ru.quavinia.android.ui.common;

/**
 * Wraps a value sent through LiveData so that it is handled once: getContentIfNotHandled returns
 * the content the first time and null after that.
 */
public class Event<T> {

  private final T content;
  private boolean hasBeenHandled = false;

  public Event(T content) {
    this.content = content;
  }

  public T getContentIfNotHandled() {
    if (hasBeenHandled) {
      return null;
    }
    hasBeenHandled = true;
    return content;
  }
}
