/*
 * Downloads one file from a URL on an AsyncTask background thread into a directory and reports
 * each outcome to an UpdateHandler as a message: progress percentages, the saved path on
 * completion, and cancel, no-space or error codes. The handler is held weakly, so a report is
 * skipped once the handler has been collected. prepareFile derives the target path and creates an
 * empty file, then download streams the response into it in 10 KB chunks. The framework callbacks
 * only delegate to download, notifyProgress and notifyFinished.
 */
package com.melmevio.waka.common.update;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Object, Integer, String> {
    private String url;
    private String dirPath;
    private String filePath;
    private WeakReference<UpdateHandler> handlerRef;

    /**
     * @param url    网址
     * @param dirPath 保存路径
     */
    public DownloadTask(String url, String dirPath, UpdateHandler handler) {
        this.url = url;
        this.dirPath = dirPath;
        this.handlerRef = new WeakReference<UpdateHandler>(handler);
    }

    /**
     * The file name keeps the URL's leading slash, so dirPath is joined without a separator: url
     * "a/b/v2.apk" with dirPath "/sdcard/dl" gives "/sdcard/dl/v2.apk". A URL with no slash is
     * used whole as the name. Any existing file is replaced by a new empty one. The method returns
     * whether the file exists afterwards, and false if createNewFile throws.
     */
    private boolean prepareFile() {
        String fileName = "";
        if (url.indexOf("/") >= 0) {
            fileName = url.substring(url.lastIndexOf('/'), url.length());
        } else {
            fileName = url;
        }
        filePath = dirPath + fileName;
        Log.e("update", "download file path:" + dirPath);

        File file = new File(dirPath + fileName);
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
                return file.exists();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file.createNewFile();
                return file.exists();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 文件下载——核心方法
     *
     * @return 下载成功返回保存路径,失败null
     */
    protected String download(Object... params) {
        InputStream input = null;
        OutputStream output = null;
        if (!prepareFile()) {
            Log.e("update", "File not exists, finish the downloading");
            return null;
        }
        try {
            URL destUrl = new URL(url);
            URLConnection conn = destUrl.openConnection();
            input = conn.getInputStream();
            // getContentLength gives -1 when the length is unknown, which is reported as MSG_ERROR
            // just like an empty body; a positive length is needed for the percentage below.
            int contentLen = conn.getContentLength();
            if (input == null || contentLen <= 0) {
                UpdateHandler handler = handlerRef.get();
                if (handler != null) {
                    handler.sendEmptyMessage(UpdateHandler.MSG_ERROR);
                    Log.e("update", "download len is 0");
                }
                return null;
            }
            // A cancel that is already requested here posts MSG_CANCEL; the loop checks again
            // after each chunk.
            if (isCancelled()) {
                UpdateHandler handler = handlerRef.get();
                if (handler != null) {
                    handler.sendEmptyMessage(UpdateHandler.MSG_CANCEL);
                }
            }
            // 每次读取的流
            byte data[] = new byte[1024 * 10];
            long total = 0, lastPersent = 0;// 每次读取累计数,上次返回的百分比
            int count, persent;
            Log.e("update", "file size: " + contentLen + " b");
            output = new FileOutputStream(filePath);
            while (true) {
                 // 读取
                if ((count = input.read(data)) == -1) {
                    break;
                }
                // 写入
                output.write(data, 0, count);
                // 下载字数累加
                total += count;
                // 计算下载进度
                persent = (int) (total * 100 / contentLen);
                // Integer division of the bytes read so far by the declared length: with
                // contentLen 20480, a first read of 10240 bytes gives 50. Only increases are
                // published, so the handler gets at most one message per whole percent, and 0 is
                // never sent because lastPersent starts at 0.
                if (persent > lastPersent) {
                    // 下载进度已改变
                    lastPersent = persent;
                    // 发布下载进度
                    this.publishProgress((int) persent);
                    Log.e("update", "downloading progress : " + total + "(b)");
                }
                // Breaking out here falls through to flush and returns filePath, with the chunks
                // written so far left in the file.
                if (isCancelled()) {
                    Log.e("update", "download stream reading cancelled.");
                    UpdateHandler handler = handlerRef.get();
                    if (handler != null) {
                        handler.sendEmptyMessage(UpdateHandler.MSG_CANCEL);
                    }
                    break;
                }
            }
            output.flush();
            // 返回保存路径
            Log.e("update", "download finish");
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
            UpdateHandler handler = handlerRef.get();
            if (handler != null) {
                String errorMsg = e.getMessage();
                // Running out of storage is told apart from other I/O failures only by the prefix
                // of the exception message.
                if (errorMsg != null && errorMsg.startsWith("No space left on device")) {
                    handler.sendEmptyMessage(UpdateHandler.MSG_NO_SPACE);
                } else {
                    handler.sendEmptyMessage(UpdateHandler.MSG_ERROR);
                }
            }
            Log.e("update", "download exception : " + e);
        } catch (Exception e) {
            e.printStackTrace();
            UpdateHandler handler = handlerRef.get();
            if (handler != null) {
                handler.sendEmptyMessage(UpdateHandler.MSG_ERROR);
            }
            Log.e("update", "download exception : " + e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The finally block posts MSG_CANCEL whenever the task is cancelled, however download
            // ended.
            UpdateHandler handler = handlerRef.get();
            if (isCancelled() && handler != null) {
                handler.sendEmptyMessage(UpdateHandler.MSG_CANCEL);
            }
        }
        return null;
    }

    protected void notifyFinished(String path) {
        UpdateHandler handler = handlerRef.get();
        // A null path from download posts nothing here; failures report through their own message
        // codes.
        if (path != null && handler != null) {
            handler.obtainMessage(UpdateHandler.MSG_COMPLETE, path).sendToTarget();
        }
    }

    protected void notifyProgress(Integer... progresses) {
        if (progresses != null) {
            final int progress = progresses[0];
            UpdateHandler handler = handlerRef.get();
            if (handler != null) {
                // The percentage goes in arg1 and the file path in obj, which UpdateHandler uses
                // to build the install intent at 100.
                handler.obtainMessage(UpdateHandler.MSG_PROGRESS, progress, 0, filePath).sendToTarget();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
        notifyProgress(progresses);
    }

}
