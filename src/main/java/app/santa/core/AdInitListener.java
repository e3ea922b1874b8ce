/*
 * Writes one log line through SantaUtils.log once the ads SDK reports that initialization has
 * finished.
 */
package app.santa.core;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import shared.core.util.SantaUtils;

/**
 * Logs when the ads SDK has finished initializing for a screen.
 */
public class AdInitListener implements OnInitializationCompleteListener {
    public Context context;

    public AdInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        // The log tag is the class name of the context given, so each screen's log line carries
        // its own name.
        SantaUtils.log(context.getClass().getName(), "Ads initialized");
    }
}
