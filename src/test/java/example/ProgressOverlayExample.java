package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.common.core.env.context.AppContext;
import app.sdk.core.helper.progress.ProgressController;
import app.sdk.core.helper.progress.ProgressOverlay;
import app.sdk.core.helper.progress.StateUpdateTask;

/**
 * The library's example, run by Robolectric in place of a device: an app showing two downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressOverlayExample {

    @Test
    public void run() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // What a user does in the device's settings: allow the app to draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);

        ProgressController.show("maps.zip");
        ProgressController.show("voice.zip");
        ProgressController.mainHandler.post(new StateUpdateTask("maps.zip", (short) 42));
        ProgressController.mainHandler.post(new StateUpdateTask("voice.zip", (short) 100));
        shadowOf(Looper.getMainLooper()).idle();

        ProgressOverlay overlay = ProgressOverlay.Holder.instance;
        for (ProgressOverlay.ProgressItem item : overlay.progressItems.values()) {
            System.out.println("row: " + item.label.getText());
        }

        ProgressController.dismissProgress("maps.zip");
        ProgressController.dismissProgress("voice.zip");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("window added: " + (overlay.rootLayout != null));
    }
}
