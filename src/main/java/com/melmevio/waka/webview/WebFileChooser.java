/*
 * Answers a WebView's file-upload request with a photo taken by the camera or picked from the
 * gallery. The WebChromeClient hooks store the pending callback and show
 * ImageUploadSelectedDialog: the openFileChooser variants below API 21, and onShowFileChooser from
 * 21. Choosing an option starts an activity for result, and the host activity must forward
 * onActivityResult here. Results are delivered through setUploadFileValue, which passes a URI or
 * null to the stored callback and clears it. mIsPopupSelected tells a dismissal caused by choosing
 * an option apart from a plain cancel, and mHandler brings a background file copy back to its
 * thread.
 */
package com.melmevio.waka.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.common.util.ImageUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.StringUtils;
import com.melmevio.waka.common.util.ToastUtils;

import java.io.File;
import java.util.UUID;

public class WebFileChooser {

    /**
     * Both request codes are matched in onActivityResult; any other code is left for the host
     * activity.
     */
    private static final int REQUEST_CODE_PHOTO = 1300;
    private static final int REQUEST_CODE_CAMERA = 1301;

    private FragmentActivity mActivity;
    private Handler mHandler;
    /**
     * Callback used below API 21; onShowFileChooser fills mUploadFiles instead. The SDK checks in
     * setUploadFileValue and isUploadFileEmpty pick the same field.
     */
    @SuppressWarnings("deprecation")
    private ValueCallback<Uri> mUploadFile;
    private ValueCallback<Uri[]> mUploadFiles;
    /**
     * File the camera is told to write to; onActivityResult returns its URI when the camera
     * reports success.
     */
    private File mCameraFile;
    /**
     * Set when an option is chosen so that the dismissal that follows does not cancel the request.
     * It is reset when the activity result arrives or on that dismissal.
     */
    private boolean mIsPopupSelected;
    /**
     * Created on the first showSelectDialog call and reused afterwards.
     */
    private ImageUploadSelectedDialog mDialog;

    /**
     * Results of the background copy in handleImagePath are posted through this handler, so it
     * should run on the thread that owns the WebView callbacks.
     */
    public WebFileChooser(FragmentActivity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    private File decodeScaledImage(File imgFile) {
        DisplayMetrics displayMetrics = mActivity.getResources()
                .getDisplayMetrics();
        // 计算缩放大小
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 仅仅解码边缘区域
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
        // 获取原始图片的长和宽
        int oriWidth = opts.outWidth;
        int oriHeight = opts.outHeight;
        // 根据目标大小判断需要二次采样的大小
        int inSampleSizeX = (int) (oriWidth / (displayMetrics.density * 90.0F));
        int inSampleSizeY = (int) (oriHeight / (displayMetrics.density * 90.0F));
        int inSampleSize;
        if (inSampleSizeX >= inSampleSizeY) {
            inSampleSize = inSampleSizeX;
        } else {
            inSampleSize = inSampleSizeY;
        }
        // 缩放图片区域
        opts.inSampleSize = inSampleSize;
        opts.inJustDecodeBounds = false;
        // 这次再真正地生成一个有像素的，经过缩放了的bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
        File newFile = ImageUtils.saveBitmap(imgFile, bitmap);
        return newFile;
    }

    /**
     * Wraps the URI in a one-element array for the API 21+ callback and passes null as is, which
     * reports a cancel. The callback for the running SDK level must be set. It is cleared after
     * delivery so later results find it empty.
     */
    @SuppressWarnings("deprecation")
    private void setUploadFileValue(Uri result) {
        Logger.debug("ImageUpload", "setUploadFileReceiveValue, result = " + result);
        if (Build.VERSION.SDK_INT >= 21) {
            mUploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadFiles = null;
        } else {
            mUploadFile.onReceiveValue(result);
            mUploadFile = null;
        }

    }

    /**
     * When StringUtils.containsChinese reports Chinese characters, the path is first copied on a
     * worker thread to a temp file named by a random UUID, and that copy is delivered through
     * mHandler. A null from copyFile delivers null. Other paths are delivered at once as file
     * URIs.
     */
    private void handleImagePath(final String path) {
        if (StringUtils.containsChinese(path)) {
            // 有中文路径
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String savedPath = FileUtils.copyFile(path, FileUtils.WakaDirectories.getTempDir() + UUID.randomUUID().toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (savedPath == null) {
                                setUploadFileValue(null);
                            } else {
                                setUploadFileValue(Uri.fromFile(new File(savedPath)));
                            }
                        }
                    });
                }
            }).start();
        } else {
            setUploadFileValue(Uri.fromFile(new File(path)));
        }
    }

    /**
     * Checks the same SDK-dependent field that setUploadFileValue writes, so true means no request
     * is waiting for a result.
     */
    private boolean isUploadFileEmpty() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (mUploadFiles == null) {
                return true;
            }
        } else {
            if (mUploadFile == null) {
                return true;
            }
        }
        return false;
    }

    private void launchCamera() {
        // Camera.
        Logger.debug("ImageUpload", "onPopupItemClick, PHOTO_POPUP_LIST_CAMERA_ID");
        try {
            // Set before starting the camera so that the dialog's dismissal keeps the request open
            // for onActivityResult.
            mIsPopupSelected = true;
            // Launch camera to take photo
            mCameraFile = new File(ImageUtils.photoDir, ImageUtils.createPhotoFileName());
            // mkdirs runs whenever the target file is absent, making sure the photo directory
            // exists before the camera writes into it.
            if (!mCameraFile.exists()) {
                ImageUtils.photoDir.mkdirs();
            }
            Intent intent = ImageUtils.getCameraIntent(mCameraFile);
            mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(mActivity, "camera_not_found", Toast.LENGTH_LONG);
        }
    }


    private void launchGallery() {
        // Pick from gallery.
        Logger.debug("ImageUpload", "onPopupItemClick, PHOTO_POPUP_LIST_GALLERY_ID");
        try {
            mIsPopupSelected = true;
            Intent intent = ImageUtils.getGalleryIntent();
            mActivity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(mActivity, "手机上没有图片管理应用", Toast.LENGTH_LONG);
        }
    }


    /**
     * After a chosen option, the callback is kept for onActivityResult. A dismissal with no choice
     * answers the request with null so the page is not left waiting.
     */
    private void onPopupDismissed() {
        if (mIsPopupSelected) {
            Logger.debug("ImageUpload", "onPopupDismiss, mIsPopupSelected = true, return!!");
            mIsPopupSelected = false;
        } else {
            Logger.debug("ImageUpload", "onPopupDismiss, set uploadFile null!!");
            setUploadFileValue(null);
        }
    }

    public void showSelectDialog() {
        if (mDialog == null) {
            mDialog = new ImageUploadSelectedDialog()
                    .setListener(new ImageUploadSelectedDialog.SelectListener() {
                        @Override
                        public void onCamera() {
                            launchCamera();
                        }

                        @Override
                        public void onGallery() {
                            launchGallery();
                        }

                        @Override
                        public void onDismiss() {
                            onPopupDismissed();
                        }
                    });
            mDialog.setListener(new ImageUploadSelectedDialog.SelectListener() {
                @Override
                public void onCamera() {
                    launchCamera();
                }

                @Override
                public void onGallery() {
                    launchGallery();
                }

                @Override
                public void onDismiss() {
                    onPopupDismissed();
                }
            });
        }
        // Shows the single reused dialog through the activity's support fragment manager.
        mDialog.show(mActivity.getSupportFragmentManager());
    }

    /**
     * Entry point for the pre-API 21 hook; it replaces any callback still pending and shows the
     * picker.
     */
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        Logger.debug("ImageUpload", "openFileChooser3.0, uploadFile = " + uploadFile);
        this.mUploadFile = uploadFile;
        showSelectDialog();
    }

    /**
     * The accept type is ignored; every request is offered the same camera-or-gallery choice.
     */
    @SuppressWarnings("unused")
    public void openFileChooserWithAcceptType(ValueCallback<Uri> uploadFile, String acceptType) {
        Logger.debug("ImageUpload", "openFileChooser3.0+, uploadFile = " + uploadFile);
        openFileChooser(uploadFile);
    }

    /**
     * The accept type and capture hint are ignored, as in the other variant.
     */
    @SuppressWarnings("unused")
    public void openFileChooserWithCaptureType(ValueCallback<Uri> uploadFile,
                                               String acceptType, String capture) {
        Logger.debug("ImageUpload", "openFileChooser4.1+, uploadFile = " + uploadFile);
        openFileChooser(uploadFile);
    }

    /**
     * Returns true for either request code, even when the result is dropped because no callback is
     * waiting, and false for codes it does not own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("ImageUpload", "onActivityResult, resultCode = " + resultCode +
                ", requestCode = " + requestCode);
        if (requestCode == REQUEST_CODE_PHOTO) {
            if (isUploadFileEmpty()) {
                Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_PHOTO, uploadFile empty!!");
                return true;
            }
            mIsPopupSelected = false;
            if (resultCode == Activity.RESULT_OK) { // 从gallery返回
                // not specify your own image path with system picker, the
                // selected image is referenced by MediaStore
                Uri result = intent == null ? null : intent.getData();
                // A null intent or a missing data URI reaches here as null and is answered with
                // null.
                if (result == null) {
                    Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_PHOTO, result = null!!");
                    setUploadFileValue(null);
                    return true;
                }
                String scheme = result.getScheme();
                Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_PHOTO, result url = " +
                        result + ", scheme = " + scheme);
                // A file-scheme URI is passed through as is; any other URI is resolved to a path
                // through the MediaStore DATA column.
                if (scheme != null && scheme.startsWith(ContentResolver.SCHEME_FILE)) {
                    Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_PHOTO, result = null!!");
                    setUploadFileValue(result);
                } else {
                    ContentResolver cr = mActivity.getContentResolver();
                    String[] imageProjection = {MediaStore.Images.ImageColumns.DATA};
                    Cursor cursor = cr.query(result, imageProjection, null, null, null);
                    String imgPath = null;
                    // The cursor is closed on both branches; a null or empty cursor ends with a
                    // null result.
                    if (cursor != null && cursor.moveToFirst()) {
                        imgPath = cursor.getString(cursor.getColumnIndex(imageProjection[0]));
                        cursor.close();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_PHOTO, cursor = null!!");
                        setUploadFileValue(null);
                        return true;
                    }
                    if (imgPath == null) {
                        Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_PHOTO, imgPath = null!!");
                        setUploadFileValue(null);
                        return true;
                    }
                    handleImagePath(imgPath);
                }
            } else {
                setUploadFileValue(null);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (isUploadFileEmpty()) {
                Logger.debug("ImageUpload", "onActivityResult, REQUEST_CODE_CAMERA, uploadFile empty!!");
                return true;
            }
            mIsPopupSelected = false;
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote into mCameraFile, so its URI is delivered and the result intent
                // is not read.
                setUploadFileValue(Uri.fromFile(mCameraFile));
            } else {
                setUploadFileValue(null);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returning true tells the WebView that this chooser will invoke filePathCallback, which
     * setUploadFileValue later does with a URI or null.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        Logger.debug("ImageUpload", "openFileChooser5.0+, uploadFiles = " + filePathCallback);
        mUploadFiles = filePathCallback;
        showSelectDialog();
        return true;
    }

}
