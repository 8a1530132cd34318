package com.melmevio.waka.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    /**
     * @param bitmap    要转换的bitmap
     * @param needClose 是否清理原图由调用方传入
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needClose) {
        // PNG is lossless, so the quality value of 100 has no effect.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // The bitmap is recycled only after compress has written all its bytes. It must not be
        // drawn afterwards.
        if (needClose) {
            bitmap.recycle();
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * @param bitmap        bitmap
     * @param compressSize  例如：500
     * @param needCloseSrce 是否清理传入的原图
     */
    public static byte[] compressBitmapToByteArray(Bitmap bitmap, int compressSize,
                                                   boolean needCloseSrce) {

        // The JPEG bytes that met the size target are returned as they are, without re-encoding.
        byte[] bytes = compressToJpegBytes(bitmap, compressSize);
        if (needCloseSrce) {
            bitmap.recycle();
        }
        return bytes;
    }

    /**
     * @param bitmap          bitmap
     * @param targetSizeInKiB 目标大小 例如：200
     * @param needCloseSrce   是否清理传入的原图
     */
    public static Bitmap compressBitmapToSize(Bitmap bitmap, int targetSizeInKiB,
                                              boolean needCloseSrce) {
        // Sizes are compared in whole KiB using integer division, so 204,799 bytes counts as 199
        // KiB against a target of 200. Quality starts at 100, then 90, 80 and so on until the
        // output fits or quality 0 has been tried.
        ByteArrayInputStream isBm = new ByteArrayInputStream(compressToJpegBytes(bitmap, targetSizeInKiB));
        // Decoding gives a new bitmap, so the source can be recycled on its own.
        Bitmap compressedBitmap = BitmapFactory.decodeStream(isBm, null, null);
        if (needCloseSrce) {
            bitmap.recycle();
        }
        return compressedBitmap;
    }

    private static byte[] compressToJpegBytes(Bitmap bitmap, int targetSizeInKiB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // 初值为100，之后每次降低10
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        int lastOption = 90;
        while (baos.toByteArray().length / 1024 > targetSizeInKiB && lastOption >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, lastOption, baos);
            lastOption -= 10;
        }
        return baos.toByteArray();
    }
}
