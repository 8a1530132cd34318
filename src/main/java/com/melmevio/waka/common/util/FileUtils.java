/*
 * File and storage helpers. They copy a file, write a stream to a file, check existence, read a
 * whole stream or a byte range, delete trees or single files, and save a bitmap as PNG. Most
 * report failure by returning null or false instead of throwing; writeStreamToFile is the
 * exception and rethrows. The nested WakaDirectories class builds every app path from one storage
 * root, and ensureDirectories creates that layout, emptying the temp directory each time it runs.
 */
package com.melmevio.waka.common.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    private static final String TAG = "FileUtil";
    private static final int BUFFER_SIZE = 1024;

    /**
     * Returns the target path on success, and null when the source does not exist or anything
     * throws. Try-with-resources closes both streams, and data moves in BUFFER_SIZE chunks.
     */
    public static String copyFile(String source, String target) {
        try {
            File sourceFile = new File(source);
            if (sourceFile.exists()) {
                int bytesum = 0;
                int byteread = 0;
                try (InputStream inStream = new FileInputStream(source); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(target)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                }
                return target;
            } else {
                target = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "复制单个文件操作出错");
            target = null;
            e.printStackTrace();
        }

        return target;

    }

    public static boolean writeStreamToFile(File file, InputStream inputStream) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            // An existing file is deleted before the stream is opened.
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            byte[] b = new byte[BUFFER_SIZE];
            int j = 0;
            // The loop stops on a read of 0 or -1.
            while ((j = inputStream.read(b)) > 0) {
                fileOutputStream.write(b, 0, j);
            }
            return true;
        } catch (IOException e) {
            throw e;
        } finally {
            // Both streams are closed here, including the caller's inputStream, so the caller
            // gives up ownership of it. An IOException still propagates once the streams are
            // closed.
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static boolean fileExists(String filePath) {
        boolean exist = false;
        // A null or empty path counts as not existing.
        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            exist = file.exists();
        }
        return exist;
    }

    /**
     * Reads one byte per call until end of stream and returns null if reading throws. The input
     * stream is left open for the caller.
     */
    public static byte[] readStreamToBytes(InputStream inputStream) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int data = -1;
            while ((data = inputStream.read()) != -1) {
                outStream.write(data);
            }
            bytes = outStream.toByteArray();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static byte[] readFileRange(String path, int offset, int len) {
        if (path == null)
            return null;

        File f = new File(path);
        if (!f.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        // len为-1时读取整个文件
        if (len == -1) {
            // -1 is replaced by the full file length before the checks, so together with offset 0
            // it reads the whole file.
            len = (int) f.length();
        }
        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        // The range must end inside the file: with a 100-byte file, offset 90 and len 20 reach 110
        // and return null.
        if (offset + len > (int) f.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + f.length());
            return null;
        }


        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(path, "r");
            b = new byte[len];
            in.seek(offset);
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Depth-first: children are always deleted along with their own roots, and the first failure
     * stops the walk and returns false. With isDelRootDir false, dir itself is kept, which empties
     * a directory in place. A plain file passed in is deleted only when isDelRootDir is true.
     */
    private static boolean deleteRecursively(File dir, boolean isDelRootDir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                //递规的方式删除文件夹
                for (String child : children) {
                    if (!deleteRecursively(new File(dir, child), true)) {
                        return false;
                    }
                }
            }
        }
        if (isDelRootDir) {
            return dir.delete();
        } else {
            return true;
        }
    }

    public static boolean deleteFile(String path) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // File.delete removes a file or an empty directory; a non-empty directory stays
                // and false is returned.
                ret = file.delete();
            }
        }
        return ret;
    }

    /**
     * An instance method, unlike the rest. It replaces any existing file and returns the path, or
     * null when opening or writing throws; PNG is lossless, so the quality argument has no effect.
     */
    public String saveBitmapAsPng(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            path = null;
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * 应用目录管理帮助类
     */
    public static class WakaDirectories {
        /**
         * 初始化应用需要用到的目录
         */
        public static void ensureDirectories() {
            // The waka directory is created first, so the log file below has a parent to be
            // created in.
            File wakaDirectory = new File(WakaDirectories.getWakaDir());
            if (!wakaDirectory.exists()) {
                wakaDirectory.mkdirs();
            }

            File cacheDirectory = new File(WakaDirectories.getCacheDir());
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }

            File netCacheDirectory = new File(WakaDirectories.getNetCacheDir());
            if (!netCacheDirectory.exists()) {
                netCacheDirectory.mkdirs();
            }

            File tempDirectory = new File(WakaDirectories.getTempDir());
            // The temp directory is emptied but kept (root flag false) when present, and created
            // otherwise, so every run starts with it empty.
            if (tempDirectory.exists()) {
                deleteRecursively(tempDirectory, false);
            } else {
                tempDirectory.mkdirs();
            }

            File imageDirectory = new File(WakaDirectories.getImageDir());
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }

            try {
                File logFile = new File(WakaDirectories.getLogFile());
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public static String getStorageRoot() {
            String path;
            // External storage is used while mounted, otherwise the system data directory. Every
            // getter below calls this again, so paths can change root if the mount state changes
            // between calls.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                path = Environment.getDataDirectory().getAbsolutePath();
            }
            return path;
        }

        /**
         * /sdcard/waka/
         *
         * @return /sdcard/waka/
         */
        public static String getWakaDir() {
            return getStorageRoot() + "/waka/";
        }

        /**
         * /sdcard/waka/cache/
         *
         * @return /sdcard/waka/cache/
         */
        public static String getCacheDir() {
            return getWakaDir() + "cache/";
        }

        /**
         * /sdcard/waka/cache/net/
         */
        public static String getNetCacheDir() {
            return getCacheDir() + "net/";
        }

        /**
         * 日志文件所在
         *
         * @return /sdcard/waka/waka.log
         */
        public static String getLogFile() {
            return getWakaDir() + "waka.log";
        }

        /**
         * /sdcard/waka/temp/
         *
         * @return /sdcard/waka/temp/
         */
        public static String getTempDir() {
            return getWakaDir() + "temp/";
        }

        /**
         * /sdcard/waka/image/
         *
         * @return /sdcard/waka/image/
         */
        public static String getImageDir() {
            return getWakaDir() + "image/";
        }

        /**
         * 商场排行头图的缓存文件
         *
         * @return /sdcard/waka/cache/market_rank_header
         */
        public static String getMarketRankHeaderPath() {
            // A file path with no trailing slash; ensureDirectories does not create it.
            return getCacheDir() + "market_rank_header";
        }
    }
}
