/*
 * A dialog with a title, a message and one or two text buttons from the dialog_confirm layout.
 * Every show variant goes through bind, which inflates the layout on first use, hides an empty
 * title and a null negative button, and then the variant wires the buttons. show and showMessage
 * dismiss before calling the ConfirmListener, while showConfirm and showChoice leave closing to
 * the listener.
 */
package com.melmevio.waka.view.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;

/**
 * 提示对话框：标题、内容，一个或两个按钮
 */
public class ConfirmDialog extends Dialog {
    private TextView titleText;
    private TextView messageText;
    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * onCancel has an empty default, so callers that only care about confirming implement one
     * method.
     */
    public interface ConfirmListener {
        void onConfirm();

        default void onCancel() {
        }
    }

    /**
     * Callbacks for showChoice, which does not dismiss on either button.
     */
    public interface UpdateActionListener {
        void onNegative();

        void onPositive();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialog);
    }

    public void initView() {
        // titleText doubles as the flag that the content view is already set, so repeated shows
        // reuse the same views.
        if (titleText != null) {
            return;
        }
        setContentView(R.layout.dialog_confirm);
        titleText = (TextView) findViewById(R.id.dialog_confirm_title);
        messageText = (TextView) findViewById(R.id.dialog_confirm_message);
        negativeButton = (TextView) findViewById(R.id.dialog_confirm_negative);
        positiveButton = (TextView) findViewById(R.id.dialog_confirm_positive);
    }

    /**
     * 一个按钮，点击后关闭并回调 onConfirm
     */
    public void showMessage(String title, String message, String button, final ConfirmListener listener) {
        show(title, message, button, listener);
    }

    public ConfirmDialog show(String title, String message, String button, final ConfirmListener listener) {
        // A null negative label hides the second button, leaving only the positive one.
        bind(title, message, null, button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Calls Dialog.show() with no arguments, not this class's overloads.
        show();
        return this;
    }

    /**
     * 两个按钮，点击后关闭：取消回调 onCancel，确定回调 onConfirm
     */
    public ConfirmDialog show(String title, String message, String negative, String positive, final ConfirmListener listener) {
        bind(title, message, negative, positive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        show();
        return this;
    }

    /**
     * Returns this so it can be chained with a show call.
     */
    public ConfirmDialog setTouchOutsideCancel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 一个按钮，点击后不关闭（强制操作由监听者处理）
     */
    public void showConfirm(String title, String message, String button, final ConfirmListener listener) {
        bind(title, message, null, button);
        // No dismiss here, so the dialog stays open after each tap until the listener closes it.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        show();
    }

    /**
     * 两个按钮，没有给出取消按钮文字时用“取消”；关闭由监听者决定
     */
    public void showChoice(String title, String message, String negative, String positive,
                           final UpdateActionListener listener) {
        // Only the negative label gets a default; the positive label is used as given.
        bind(title, message, negative == null ? "取消" : negative, positive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive();
            }
        });
        show();
    }

    private void bind(String title, String message, String negative, String positive) {
        initView();
        titleText.setText(title);
        // The title is hidden when it is null or empty.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageText.setText(message);
        negativeButton.setText(negative);
        // The negative button is hidden only on null, so an empty label still shows an empty
        // button.
        negativeButton.setVisibility(negative == null ? View.GONE : View.VISIBLE);
        positiveButton.setText(positive);
    }
}
