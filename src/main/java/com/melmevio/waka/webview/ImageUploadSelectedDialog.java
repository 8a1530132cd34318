/*
 * Shows an item list with a camera choice and a gallery choice, and passes the tap to the listener
 * given through setListener, which returns this so calls can be chained. show(manager) adds the
 * fragment under one fixed tag. A tap on either item also closes the dialog, so onDismiss follows
 * onCamera or onGallery.
 */
package com.melmevio.waka.webview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * 网页上传图片时选择拍照或相册；关闭时总会回调 onDismiss
 */
public class ImageUploadSelectedDialog extends DialogFragment {
    private static final String TAG = "ImageUploadSelectedDialog";
    /**
     * Order matters: index 0 maps to onCamera and every other index to onGallery.
     */
    private static final String[] ITEMS = {"拍照", "从相册选择"};

    private SelectListener listener;

    public interface SelectListener {
        void onCamera();

        void onGallery();

        void onDismiss();
    }

    public ImageUploadSelectedDialog setListener(SelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener a tap does nothing here, though the item list still
                        // closes the dialog.
                        if (listener == null) {
                            return;
                        }
                        if (which == 0) {
                            listener.onCamera();
                        } else {
                            listener.onGallery();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
