package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Files for picked and taken images. A save path is relative to the external storage root and
 * starts with "/", e.g. "/DCIM/Camera".
 */
public class ImageFileUtils {

    /** Creates the save directory under the external storage root, when storage is mounted. */
    public static File createSaveDirectory(String savePath) {
        File dir = new File(Environment.getExternalStorageDirectory() + savePath);
        if (ImageUtils.isSdcardAvailable() && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Creates a new empty image file in the save directory, or under the cache directory when
     * external storage is not mounted. Each call gets a file of its own.
     */
    public static File createImageFile(Context context, String savePath) {
        File dir = ImageUtils.isSdcardAvailable() ? createSaveDirectory(savePath)
                : new File(context.getCacheDir() + savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = ImageUtils.createFileName();
        File file = new File(dir, name);
        try {
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(dir, name.replace(".jpg", "_" + i + ".jpg"));
            }
        } catch (IOException e) {
            LogUtils.e("image file not created: " + e);
        }
        return file;
    }
}
