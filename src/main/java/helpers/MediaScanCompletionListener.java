/*
 * Adapts MediaScannerConnection's completion callback to ScanTracker: each path and Uri pair it
 * delivers is added to the tracker's lists under its synchronized onScanned.
 */
package helpers;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Reports each completed media scan to its tracker.
 */
public class MediaScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ScanTracker tracker;

    public MediaScanCompletionListener(ScanTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        tracker.onScanned(path, uri);
    }
}
