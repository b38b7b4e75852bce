package app.blush;

import android.os.Environment;

/**
 * The app's folders; each path ends in a separator, so a file name is appended directly.
 */
public class PathConfig {
    /** Where edited photos are saved. */
    public static String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IsofFaceBeauty/";
    /** The editor's working copy; removed when the editor closes. */
    public static String tempDirPath = saveDir + "temp/";
    /** Where the whitening screen writes its result. */
    public static String directory = saveDir;
}
