/*
 * Passes an event's content to the callback only when getContentIfNotHandled returns non-null;
 * null events are skipped.
 */
package ru.quavinia.android.ui.common

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {

  override fun onChanged(event: Event<T>?) {
    event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
  }
}
