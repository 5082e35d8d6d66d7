/*
 * Counts whole seconds since the view model was constructed. It publishes that count through
 * LiveData from a java.util.Timer thread until the model is cleared, which is why it posts the
 * value instead of setting it.
 */
package ru.quavinia.android.ui.sympathy;

import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Модель таймера
 */
public class LiveDataTimerViewModel extends ViewModel {

    /**
     * прошедшее время в секундах
     */
    private MutableLiveData<Long> elapsedSeconds;
    /**
     * время старта
     */
    private long startTime;
    /**
     * таймер обновления
     */
    private Timer timer;

    /**
     * конструктор
     */
    public LiveDataTimerViewModel() {
        elapsedSeconds = new MutableLiveData<>();
        startTime = SystemClock.elapsedRealtime();

        timer = new Timer();
        // The first tick comes after 5000 ms and then every 5000 ms, so observers get no value
        // during the first five seconds.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Integer division truncates, so 12,700 ms elapsed gives 12.
                long newValue = (SystemClock.elapsedRealtime() - startTime) / 1000;
                elapsedSeconds.postValue(newValue);
            }
        }, 5000, 5000);
    }

    public LiveData<Long> getElapsedSeconds() {
        return elapsedSeconds;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the timer thread so that nothing is posted after the model is cleared.
        timer.cancel();
    }
}
