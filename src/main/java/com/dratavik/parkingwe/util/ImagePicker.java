/*
 * Starts the system camera, which writes into a new file exposed as a FileProvider content URI, or
 * starts the image gallery picker. Both send their result to the given activity's
 * onActivityResult. The camera's target URI is held in the static cameraUri, so only the target of
 * the latest openCamera call is kept.
 */
package com.dratavik.parkingwe.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the camera (request code 5001) or the gallery (5002) for a picture. The camera writes to
 * cameraUri, which the caller reads back in onActivityResult.
 */
public class ImagePicker {

    private static final int REQUEST_CAMERA = 5001;
    private static final int REQUEST_FILE = 5002;

    public static Uri cameraUri;

    public void openCamera(Activity activity) {
        File file = PhotoFileManager.getInstance(activity).createImageFile();
        // The authority string has to match a FileProvider declared by the app, or getUriForFile
        // throws.
        cameraUri = FileProvider.getUriForFile(activity, "com.dratavik.parkingwe.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The grant flags let the camera app read and write the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_FILE);
    }
}
