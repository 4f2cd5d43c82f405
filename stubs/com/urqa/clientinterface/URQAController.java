// Plain stand-in for the URQA crash-reporting client (no registry here serves it): starting a
// session only notes its key in the log; nothing is reported anywhere.
package com.urqa.clientinterface;

import android.content.Context;
import android.util.Log;

public final class URQAController {
    private URQAController() {
    }

    public static void InitializeAndStartSession(Context context, String key) {
        Log.i("URQA", "session started for " + context.getPackageName());
    }
}
