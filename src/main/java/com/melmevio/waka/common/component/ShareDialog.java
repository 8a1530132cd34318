/*
 * A bottom sheet dialog that shares content to WeChat either as an image or as a web page. show
 * checks and stores the ShareData. A button click picks the chat or timeline item and its scene,
 * then share sends it by wakaShareType. The download and the sendReq call run on a background
 * thread. Errors are reported through a main-thread Handler, because the dialog dismisses itself
 * right after the click.
 */
package com.melmevio.waka.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.BitmapUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.share.ShareData;

import java.net.URL;

public class ShareDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Thumbnails are scaled to a fixed 150 by 150 square, so non-square images are stretched
     * before being handed to BitmapUtils.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Quality passed to BitmapUtils when compressing the 150×150 thumbnail into msg.thumbData.
     */
    private static final int THUMB_QUALITY = 32;

    private IWXAPI wxApi;
    private Handler handler;

    private ShareData shareData;
    /**
     * Defaults to the chat scene; onClick overwrites it before each share. The worker threads read
     * it when they build the request.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;

    private String createTransaction(String type) {
        // The type is prefixed to the current milliseconds, so "img" gives "img" followed by
        // digits; a null type gives the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareImage(final String imageUrl, final String thumbImageUrl) {
        // The URL streams are opened off the main thread, because Android forbids network access
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap imgThumb;
                    // A download error, or a stream that decodes to null, ends in an exception (at
                    // the latest in createScaledBitmap) that the catch below turns into a toast.
                    Bitmap imgObj = BitmapFactory.decodeStream(new URL(imageUrl).openStream());

                    WXImageObject imgObjWX = new WXImageObject(imgObj);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObjWX;

                    // With no thumbnail URL the full image is reused as the thumbnail.
                    if (TextUtils.isEmpty(thumbImageUrl)) imgThumb = imgObj;
                    else {
                        imgObj.recycle();
                        imgThumb = BitmapFactory.decodeStream(new URL(thumbImageUrl).openStream());
                    }

                    Bitmap thumbBmp = Bitmap.createScaledBitmap(imgThumb, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = BitmapUtils.compressBitmapToByteArray(thumbBmp, THUMB_QUALITY, true);
                    imgThumb.recycle();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = createTransaction("img");
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the Handler created in onCreate, so the toast is shown on the main
                    // thread. getContext is checked because the fragment has usually been
                    // dismissed and detached by the time this runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getContext();
                            if (context != null) {
                                ToastUtils.showToast(context, "分享图片加载失败", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }, "wx-image").start();
    }

    private void shareWebPage(final ShareData.ShareItem shareItem) {
        // Resources are fetched on the calling thread, because the worker runs after dismiss(),
        // when the fragment may no longer be attached to give them.
        final Resources resources = getResources();
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareItem.getWebPageUrl();

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareItem.getTitle();
                msg.description = shareItem.getDescription();

                Bitmap thumb = null;
                if (!TextUtils.isEmpty(shareItem.getImageUrl())) {
                    try {
                        thumb = BitmapFactory.decodeStream(new URL(shareItem.getImageUrl()).openStream());
                    }
                    catch (Exception e) {
                        // A failed thumbnail download is only logged; the share continues with the
                        // launcher icon and no toast.
                        e.printStackTrace();
                    }
                }
                // Fall back to the launcher icon when no image could be loaded
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
                }

                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = BitmapUtils.compressBitmapToByteArray(thumbBmp, THUMB_QUALITY, true);
                thumb.recycle();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransaction("webpage");
                req.message = msg;
                req.scene = scene;
                wxApi.sendReq(req);
            }
        }, "wx-webPage").start();
    }

    public void show(FragmentManager fragmentManager, ShareData shareData) {
        // Invalid data is rejected before super.show, so the dialog never appears with nothing to
        // share; onClick relies on shareData set here.
        if (shareData == null || !shareData.checkData()) {
            ToastUtils.showToast(getContext(), "分享数据错误", Toast.LENGTH_SHORT);
            return;
        }

        this.shareData = shareData;

        super.show(fragmentManager, null);
    }

    public void share(ShareData.ShareItem shareItem) {
        if (shareItem == null || !shareItem.checkData()) {
            ToastUtils.showToast(getContext(), "分享数据错误", Toast.LENGTH_SHORT);
            return;
        }

        // 1: image share, 0: web page share
        if (shareItem.getWakaShareType() == 1) {
            // Any wakaShareType other than 0 or 1 falls through both branches and shares nothing,
            // without a message.
            shareImage(shareItem.getImageUrl(), shareItem.getThumbUrl());
        }
        else if (shareItem.getWakaShareType() == 0) {
            shareWebPage(shareItem);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (shareData != null) {
            // For an id matching neither button shareItem stays null, and share then shows the
            // data-error toast.
            ShareData.ShareItem shareItem = null;

            if (id == R.id.dialog_fragment_share_wx) {
                scene = SendMessageToWX.Req.WXSceneSession;
                shareItem = shareData.getWxSceneSession();
            }
            else if (id == R.id.dialog_fragment_share_wx_timeline) {
                scene = SendMessageToWX.Req.WXSceneTimeline;
                shareItem = shareData.getWxSceneTimeline();
            }

            share(shareItem);
        }
        else {
            ToastUtils.showToast(getContext(), "分享数据错误", Toast.LENGTH_SHORT);
        }

        // The dialog is dismissed in every case, including after an error; any share thread
        // already started keeps running on its own.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread in onCreate, so posts from the worker threads run on the main
        // looper.
        handler = new Handler();

        // createWXAPI and registerApp are given the same app id; both must change together.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");

        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_share, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window attributes are set in onStart, once the dialog and its window exist. Bottom
        // gravity, full width and a transparent window background leave only the inflated layout
        // visible, pinned to the screen bottom.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        view.findViewById(R.id.dialog_fragment_share_wx).setOnClickListener(this);
        view.findViewById(R.id.dialog_fragment_share_wx_timeline).setOnClickListener(this);
    }
}
