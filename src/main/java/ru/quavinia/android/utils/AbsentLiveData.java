package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

public class AbsentLiveData<T> extends LiveData<T> {
  private AbsentLiveData() {
    a(null);
  }
  public static <T> LiveData<T> empty() {
    return new AbsentLiveData<>();
  }
}
