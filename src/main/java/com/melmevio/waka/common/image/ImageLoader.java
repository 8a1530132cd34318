/*
 * Shows a URL image in an ImageView, choosing the route by view type. A SimpleDraweeView gets its
 * placeholder and rounding set on its hierarchy, then is handed the URL for Fresco to render. Any
 * other ImageView goes through fetch, which shows the default image at once and records the URL in
 * pendingUrls. It then sets a copy of the bitmap from Fresco's pipeline, rounded when radii are
 * given, on the UI thread. pendingUrls is shared by all calls and lets the latest request for a
 * view win over an earlier one that answers late.
 */
package com.melmevio.waka.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载网络图片：SimpleDraweeView 交给 Fresco 显示，普通 ImageView 由 Fresco 的图片管线取到位图后设置。
 * defaultResId 大于 0 时先显示它，-1 和 0 表示没有默认图
 */
public class ImageLoader {

    /**
     * 每个普通 ImageView 最后一次要显示的地址，先发出的请求晚回来时不再覆盖
     */
    private static final Map<ImageView, String> pendingUrls = new WeakHashMap<>();

    public static void load(ImageView view, String url, int defaultResId) {
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            // A defaultResId of 0 or -1 leaves any placeholder already on the hierarchy in place.
            if (defaultResId > 0) {
                draweeView.getHierarchy().setPlaceholderImage(defaultResId);
            }
            draweeView.setImageURI(url);
        } else {
            fetch(view, url, defaultResId, null);
        }
    }

    /**
     * 圆角图片，radius 单位为像素。squareCorners 依次对应左上、右上、右下、左下，为 true 的角不做圆角，没给出的角都是圆角
     */
    public static void loadRounded(ImageView view, String url, int defaultResId, int radius, boolean[] squareCorners) {
        float[] radii = new float[4];
        for (int i = 0; i < radii.length; i++) {
            // Example: radius 12 with squareCorners {false, true} gives radii {12, 0, 12, 12},
            // since corners past the array's end stay rounded.
            radii[i] = i < squareCorners.length && squareCorners[i] ? 0 : radius;
        }
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            draweeView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadii(radii[0], radii[1], radii[2], radii[3]));
            load(draweeView, url, defaultResId);
        } else {
            fetch(view, url, defaultResId, radii);
        }
    }

    private static void fetch(final ImageView view, final String url, int defaultResId, final float[] radii) {
        if (defaultResId > 0) {
            view.setImageResource(defaultResId);
        } else {
            // Clearing to null stops a reused view from showing its previous image while the new
            // one loads.
            view.setImageDrawable(null);
        }
        // Recorded even for an empty URL, so an earlier request still in flight for this view is
        // ignored when it answers.
        pendingUrls.put(view, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Drops a result whose URL is no longer the latest for this view, for example
                // after a list row is rebound to another item.
                if (bitmap == null || !url.equals(pendingUrls.get(view))) {
                    return;
                }
                // 管线的位图在回调后会被回收，所以设置的是它的副本
                view.setImageBitmap(radii == null ? copy(bitmap) : round(bitmap, radii, view.getWidth()));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // 失败时保留默认图
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private static Bitmap copy(Bitmap bitmap) {
        // A bitmap with no reported config is copied as ARGB_8888.
        return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
    }

    /**
     * radii 是控件上的像素，按控件宽度换算到位图上；控件还没有宽度时按 1:1
     */
    private static Bitmap round(Bitmap source, float[] radii, int viewWidth) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Example: a 600 px wide bitmap shown in a 200 px wide view gives scale 3, so a 12 px
        // radius becomes 36 px on the bitmap.
        float scale = viewWidth > 0 ? (float) width / viewWidth : 1f;
        float[] corners = new float[8];
        for (int i = 0; i < radii.length; i++) {
            // addRoundRect takes eight values, an x and a y radius per corner, in the same corner
            // order as radii.
            corners[i * 2] = radii[i] * scale;
            corners[i * 2 + 1] = radii[i] * scale;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), corners, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return output;
    }
}
