package app.common.core.env.context;

import android.content.Context;

/**
 * Holds the Context that the app stores once at start, for code that has none handed to it.
 */
public class AppContext {

    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
