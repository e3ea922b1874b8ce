/*
 * A MediaScannerConnection callback that logs the scanned path and the content Uri the scanner
 * reports, tagged with the countdown screen's className.
 */
package app.santa.core;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.lorroren.santatracker.ActivityCountdown;

import shared.core.util.SantaUtils;

/**
 * Logs when the media scanner has picked up the shared image.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public ActivityCountdown activity;

    public ScanCompletedListener(ActivityCountdown activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // This callback only logs, and nothing else reacts to the scan result.
        SantaUtils.log(activity.className, "Scanned " + path + " : " + uri);
    }
}
