package app.sdk.core.helper;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to pixels at the display's density.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
