/*
 * Helpers for web page file uploads. createPhotoFileName gives a timestamped name for a file in
 * photoDir, getCameraIntent asks the camera app to write the photo into that file, and
 * getGalleryIntent picks an existing image. saveBitmap writes a JPEG copy of a bitmap into the
 * temp directory and returns it, or returns the source file when there is nothing to write or
 * writing fails.
 */
package com.melmevio.waka.common.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、选图和保存缩小后的图片，供网页上传文件使用
 */
public class ImageUtils {
    /**
     * 拍照保存的目录
     */
    public static File photoDir = new File(FileUtils.WakaDirectories.getImageDir() + "photo/");

    public static String createPhotoFileName() {
        // Locale.US keeps the digits ASCII; two calls in the same millisecond give the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    public static Intent getCameraIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    public static Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 把 bitmap 以 JPEG 写入临时目录中与 source 同名的文件；bitmap 为空或写入失败时返回 source
     */
    public static File saveBitmap(File source, Bitmap bitmap) {
        if (bitmap == null) {
            return source;
        }
        // The copy keeps the source's name, so sources with the same name from different
        // directories overwrite each other here.
        File target = new File(FileUtils.WakaDirectories.getTempDir(), source.getName());
        target.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        } finally {
            // Closing happens in finally, so the stream is closed on success and on failure.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
