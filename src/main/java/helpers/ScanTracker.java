package helpers;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the media scans that have completed: each scanned path and the Uri the scanner
 * gave it (null when the file is no longer in the media store).
 */
public class ScanTracker {
    /**
     * Index i of scannedPaths goes with index i of scannedUris. To see the two aligned, reads must
     * hold the tracker's lock.
     */
    public final List<String> scannedPaths = new ArrayList<>();
    public final List<Uri> scannedUris = new ArrayList<>();

    /**
     * Both adds happen under one lock, so the lists always have the same length.
     */
    public synchronized void onScanned(String path, Uri uri) {
        scannedPaths.add(path);
        scannedUris.add(uri);
    }
}
