/*
 * Turns broadcasts matching an IntentFilter into an Observable of Intents. Nothing is registered
 * until subscription; each subscriber gets its own receiver on the application context, every
 * received Intent is emitted through onNext, the stream never completes, and disposal unregisters
 * through BroadcastDisposable.
 */
package ru.quavinia.android.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxReceivers
{
    public static Observable<Intent> observeBroadcasts(IntentFilter filter, Context context)
    {
        return Observable.create(new ObservableOnSubscribe<Intent>()
        {
            // Captured once when observeBroadcasts is called and shared by every subscription;
            // registering on the application context keeps the receiver apart from the passed
            // context's lifecycle.
            Context appContext = context.getApplicationContext();

            @Override
            public void subscribe(final ObservableEmitter<Intent> emitter) throws Exception
            {
                BroadcastReceiver receiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        emitter.onNext(intent);
                    }
                };

                // The disposable is set after registering, so a subscriber that is already
                // disposed unregisters the receiver right away.
                appContext.registerReceiver(receiver, filter);
                emitter.setDisposable(new BroadcastDisposable(receiver, appContext));
            }
        });
    }
}
