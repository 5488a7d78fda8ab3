/*
 * Robolectric tests that drive ProgressController and check the shared ProgressOverlay it builds:
 * one overlay window whose root layout holds a row per shown name. Each test makes its calls and
 * then runs queued main-looper work with idle() before checking, since StateUpdateTask and the
 * window changes are carried out on the main thread. The checks read the overlay's own fields
 * directly: progressItems, rootLayout and windowManager. The window list comes from Robolectric's
 * shadow of that window manager.
 */
package app.sdk.core.helper.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import app.common.core.env.context.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ProgressOverlayTest {

    private ProgressOverlay overlay;

    @Before
    public void setUp() {
        // The overlay has no Context handed to it, so the application must be stored here before
        // the overlay first builds views.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // Grants draw-over-other-apps permission; one test revokes it partway through.
        ShadowSettings.setCanDrawOverlays(true);
        overlay = ProgressOverlay.Holder.instance;
    }

    /** Holder.instance outlives a test, so every row shown is dismissed again. */
    @After
    public void tearDown() {
        // Restores the permission first, because without it dismissProgress leaves rows in place
        // and the next test would inherit them.
        ShadowSettings.setCanDrawOverlays(true);
        for (String name : overlay.progressItems.keySet()) {
            ProgressController.dismissProgress(name);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the views currently added through the overlay's window manager; this is empty once the
     * last row is dismissed.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(overlay.windowManager)).getViews();
    }

    @Test
    public void showAddsOneWindowWithOneDeterminateRowPerName() {
        ProgressController.show("a");
        ProgressController.show("b");
        // A repeated name adds no second row, and the empty name below adds none, so four calls
        // leave two rows.
        ProgressController.show("a");
        ProgressController.show("");
        idle();

        assertEquals(Collections.singletonList((View) overlay.rootLayout), windows());
        assertEquals(2, overlay.rootLayout.getChildCount());
        // Rows keep the order in which they were first shown, so "a" is child 0.
        assertSame(overlay.progressItems.get("a").container, overlay.rootLayout.getChildAt(0));
        assertFalse(overlay.progressItems.get("a").bar.isIndeterminate());
    }

    @Test
    public void aRejectedWindowIsAddedWithBothRowsOnTheNextShows() {
        final WindowManager real = overlay.windowManager;
        // Stands in for the real window manager: addView throws BadTokenException and every other
        // call goes to the real one.
        overlay.windowManager = (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("rejected");
                    }
                    return method.invoke(real, args);
                });
        // The finally block puts the real manager back even if show throws.
        try {
            ProgressController.show("a");
            idle();
        } finally {
            overlay.windowManager = real;
        }

        // The row for "a" survives the rejected add, so these calls add the window once, holding
        // "a" and "b"; the repeated "a" adds nothing.
        ProgressController.show("b");
        ProgressController.show("a");
        idle();
        assertEquals(Collections.singletonList((View) overlay.rootLayout), windows());
        assertEquals(2, overlay.rootLayout.getChildCount());
    }

    @Test
    public void updateSetsLabelAndBarAndIgnoresUnknownNames() {
        ProgressController.show("a");
        idle();
        ProgressOverlay.ProgressItem item = overlay.progressItems.get("a");

        // Posts straight to the main handler; for "a" at 42 the label becomes "a 42%" and the bar
        // 42.
        ProgressController.mainHandler.post(new StateUpdateTask("a", (short) 42));
        // No row exists for "b", so the update is dropped and no row is created.
        ProgressController.mainHandler.post(new StateUpdateTask("b", (short) 7));
        idle();
        assertEquals("a 42%", item.label.getText().toString());
        assertEquals(42, item.bar.getProgress());
        assertFalse(overlay.progressItems.containsKey("b"));

        ProgressController.mainHandler.post(new StateUpdateTask("a", (short) 100));
        idle();
        String label = item.label.getText().toString();
        // At 100 the label gets more text after "a 100% "; only the fact that some text follows is
        // checked.
        assertTrue(label, label.startsWith("a 100% ") && label.length() > "a 100% ".length());
        assertEquals(100, item.bar.getProgress());
    }

    @Test
    public void dismissRemovesTheWindowWithTheLastRow() {
        // Dismissing a name that was never shown adds no window.
        ProgressController.dismissProgress("none");
        idle();
        assertTrue(windows().isEmpty());

        ProgressController.show("a");
        ProgressController.show("b");
        ProgressController.dismissProgress("a");
        idle();
        View first = overlay.rootLayout;
        assertEquals(Collections.singletonList(first), windows());
        assertEquals(1, overlay.rootLayout.getChildCount());

        ProgressController.dismissProgress("b");
        idle();
        assertTrue(windows().isEmpty());
        // Removing the last row removes the window and sets rootLayout to null.
        assertNull(overlay.rootLayout);

        ProgressController.show("c");
        idle();
        assertEquals(Collections.singletonList((View) overlay.rootLayout), windows());
        // The next show builds a fresh root layout rather than reusing the removed one.
        assertNotSame(first, overlay.rootLayout);
    }

    @Test
    public void withoutOverlayPermissionNothingIsShownOrDismissed() {
        ProgressController.show("a");
        idle();
        ShadowSettings.setCanDrawOverlays(false);

        ProgressController.show("b");
        ProgressController.dismissProgress("a");
        idle();

        // With the permission revoked, both the new show and the dismissal are ignored, so the
        // overlay still holds only "a".
        assertEquals(Collections.singleton("a"), overlay.progressItems.keySet());
        assertEquals(1, overlay.rootLayout.getChildCount());
        assertEquals(1, windows().size());
    }
}
