// Plain stand-in for the play-services availability helper (the real service library cannot be had here).
// The stand-in map needs no service, so it is always available (0).
package com.obteria.client.core.common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class PlayServicesUtil {
    private PlayServicesUtil() {
    }

    public static int getAvailability(Context context) {
        return 0;
    }

    public static String getErrorMessage(Context context, int status) {
        return status == 0 ? "" : "Map service not available (" + status + ")";
    }

    /** The text of the button that resolves the error; null when there is nothing to resolve. */
    public static String getErrorButtonText(Context context, int status) {
        return status == 0 ? null : "Settings";
    }

    public static Intent getErrorResolutionIntent(int status) {
        return new Intent(Settings.ACTION_APPLICATION_SETTINGS);
    }
}
