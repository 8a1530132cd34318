/*
 * Shows a titled list of three feedback types and reports the tapped index to a listener held in a
 * field; a tap with no listener set does nothing.
 */
package com.melmevio.waka.page.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 选择反馈类型；位置与 FeedbackActivity 的类型一一对应
 */
public class FeedbackSelectDialog extends DialogFragment {
    /**
     * Index order is the contract: the listener receives the position in this array, not the label
     * text.
     */
    private static final String[] TYPES = {"无法登陆", "使用遇到问题", "其他意见和建议"};

    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("请选择问题类型")
                .setItems(TYPES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap before setOnSelectListener, or after null was set, is ignored,
                        // while the list dialog still closes on the tap.
                        if (listener != null) {
                            listener.onSelect(which);
                        }
                    }
                })
                .create();
    }
}
