package support;

import android.os.Environment;

import java.io.File;

/**
 * The download folder, Status/VidStatus/ on external storage, where ManagerDW saves the videos.
 */
public class ImageStorage {

    private static final String DOWNLOAD_DIR = "Status/VidStatus/";

    public static void createDir() {
        new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR).mkdirs();
    }

    public static File getDownloadedImage(String name) {
        return new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR + name);
    }

    /**
     * Tells whether SharingImage's cached copy image_catch/<key> exists.
     */
    public static boolean checkifImageExists(String key) {
        return new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR + "image_catch/" + key).exists();
    }
}
