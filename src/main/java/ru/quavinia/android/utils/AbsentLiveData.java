/*
 * LiveData that posts a single null value once created through empty().
 */
package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

public class AbsentLiveData<T> extends LiveData<T> {
  private AbsentLiveData() {
    postValue(null);
  }
  public static <T> LiveData<T> empty() {
    return new AbsentLiveData<>();
  }
}
