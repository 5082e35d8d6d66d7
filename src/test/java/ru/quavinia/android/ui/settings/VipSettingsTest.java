package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.settings.GetVipSettingsOperation;
import ru.quavinia.android.operations.settings.SetVipSettingsOperation;

/**
 * The VIP privacy options. Nothing in the app starts these operations (no request type maps
 * to them), so the test runs them as DataDroid would; a new user is no VIP, so the options are
 * shown as off and saving them is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VipSettingsTest {

    @Test
    public void optionsOfANonVipAreReadButNotSaved() throws Exception {
        SettingsTestSupport.signIn();
        VIPSetting settings = new GetVipSettingsOperation()
                .execute(RuntimeEnvironment.getApplication(), new Request(0)).getParcelable("settings");
        assertFalse(settings.getSupport());
        assertFalse(settings.getPriorityMessages());

        settings.setPriorityMessages(true);
        Request save = new Request(0);
        save.put("settings", settings);
        try {
            new SetVipSettingsOperation().execute(RuntimeEnvironment.getApplication(), save);
            fail("a non-VIP saved the VIP options");
        } catch (CustomRequestException expected) {
            // refused by the server: only for VIP
        }
    }
}
