package ru.quavinia.android.fcm;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in, in tests only, for Google's token service (there is none under Robolectric): the
 * device's instance id and push token are a fixed test pair, and deleting the instance id makes
 * the next one a new pair, as the service would. Use with
 * {@code @Config(shadows = ShadowFirebaseInstanceId.class, instrumentedPackages = "com.google.firebase.iid")}.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private static volatile int generation = 1;

    /** The push token the device holds now. */
    public static String token() {
        return "test-push-token-" + generation;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        final String id = "test-instance-id-" + generation;
        final String token = token();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    @Implementation
    protected void deleteInstanceId() {
        generation++;
    }

    @Resetter
    public static void reset() {
        generation = 1;
    }
}
