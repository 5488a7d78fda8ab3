/*
 * Entry point for the progress overlay: show and dismissProgress first check that an overlay
 * window may be drawn, then post the matching ProgressOverlay call to the main looper, so its
 * views are built and removed on the main thread. Below API 26 the check passes without asking
 * Settings. From API 26 on, a call made while overlay permission is missing is dropped without
 * notice.
 */
package app.sdk.core.helper.progress;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.common.core.env.context.AppContext;

public class ProgressController {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String name) {
        //api小于26或7.1以下或已经授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Settings.canDrawOverlays(AppContext.getContext())) {
            // The name is captured as final so the posted Runnable can read it later on the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressOverlay.Holder.instance.show(name);
                }
            });

        }
    }

    public static void dismissProgress(final String name) {
        //api小于26或7.1以下或已经授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Settings.canDrawOverlays(AppContext.getContext())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressOverlay.Holder.instance.dismiss(name);
                }
            });

        }
    }



}
