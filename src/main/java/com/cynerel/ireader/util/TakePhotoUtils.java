/*
 * Builds the intents for getting an avatar and reads the result back. Camera capture and cropping
 * both write into fileName. A gallery pick returns its URI in the activity result, and that URI is
 * then passed to startPhotoZoom. getPhoto decodes whatever fileName holds last.
 */
package com.cynerel.ireader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：拍照或从相册选取（请求码 1/2），再裁剪（请求码 3），拍照与裁剪结果都写到 fileName
 */
public class TakePhotoUtils {

    public static String fileName = Environment.getExternalStorageDirectory()
            + "/CynerelReader/avatar.jpg";

    /** mode：1 拍照，2 相册 */
    public static void startCameraOrGallery(Activity activity, int mode) {
        Intent intent;
        // mode doubles as the request code, and any value other than 1 opens the gallery.
        if (mode == 1) {
            // The parent folder is created first because the external app writes the file into it.
            new File(fileName).getParentFile().mkdirs();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(intent, mode);
    }

    public static void startPhotoZoom(Activity activity, Uri uri, int width, int height) {
        new File(fileName).getParentFile().mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // With return-data false the crop is not returned in the Intent; it reaches only
        // EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        activity.startActivityForResult(intent, 3);
    }

    public static Bitmap getPhoto(Context context, BitmapFactory.Options options) {
        // Returns null when the file is missing or cannot be decoded. context is not used.
        return BitmapFactory.decodeFile(fileName, options);
    }
}
