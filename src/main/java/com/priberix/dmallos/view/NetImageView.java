/*
 * Wraps a Fresco drawee view so screens can load images by URL or resource id through one family
 * of setImageUrl overloads. Most overloads pass the URL and target size on to
 * ImageUtils.loadImage. The needDownload path instead fetches a copied Bitmap through FrescoUtils
 * and sets it directly. The remaining methods adjust the drawee hierarchy (placeholder, scale
 * type, corner or circle rounding) or start and stop an animated image through the controller.
 * init builds a default hierarchy only when the view has none, so those hierarchy calls always
 * have one to act on.
 */
package com.priberix.dmallos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;

import com.priberix.dmallos.R;
import com.priberix.dmallos.util.ImageUtils;
import com.priberix.dmallos.util.fresco.FrescoUtils;
import com.priberix.gacommon.log.GALog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class NetImageView extends SimpleDraweeView {

    static GALog log = new GALog(NetImageView.class);

    /**
     * 默认占位图类型
     */
    public enum NetImageType {
        /**
         * 占位图 icon_default_150
         */
        DEFAULT_SQUARE_150,
        /**
         * 占位图 icon_default_300
         */
        DEFAULT_SQUARE_300,
        /**
         * 占位图 icon_default_600
         */
        DEFAULT_SQUARE_600
    }

    public NetImageView(Context context) {
        this(context, null);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getHierarchy() == null) {
            log.debug("NetImageView", "set Hierarchy");
            setHierarchy(new GenericDraweeHierarchyBuilder(getContext().getResources()).build());
        }
    }

    public void setImageUrl(String url) {
        setImageUrl(url, 0, 0);
    }

    public void setImageUrl(boolean isLocal, int id) {
        if (isLocal) {
            setImageUrl("res://com.priberix.dmallos/" + id);
        } else {
            log.debug("setImageUrl do not support");
        }
    }

    public void setImageUrl(String url, int targetWidth, int targetHeight) {
        setImageUrl(url, targetWidth, targetHeight, 0);
    }

    public void setImageUrl(String url, int targetWidth, int targetHeight, int defaultResId) {
        // A defaultResId of 0 keeps the current placeholder. Any other id replaces it before
        // loading starts, so it shows until the image arrives.
        if (defaultResId != 0) {
            getHierarchy().setPlaceholderImage(defaultResId);
        }

        ImageUtils.getInstance().loadImage(this, url, targetWidth, targetHeight, null);
    }

    /**
     * @param url            图片url
     * @param targetWidth    要缩放的宽度
     * @param targetHeight   要缩放的高度
     * @param onControlListener 监听器
     */
    public void setImageUrl(String url, int targetWidth, int targetHeight, ImageUtils.OnControlListener onControlListener) {
        ImageUtils.getInstance().loadImage(this, url, targetWidth, targetHeight, onControlListener);
    }

    /**
     * @param url            图片url
     * @param targetWidth    要缩放的宽度
     * @param targetHeight   要缩放的高度
     * @param postprocessor  自定义处理器
     * @param onControlListener 监听器
     */
    public void setImageUrl(String url, int targetWidth, int targetHeight, BasePostprocessor postprocessor, ImageUtils.OnControlListener onControlListener){
        ImageUtils.getInstance().loadImage(this, url, targetWidth, targetHeight, postprocessor, onControlListener);
    }

    /**
     * @param url       图片url
     * @param targetWidth 要缩放的宽度
     * @param targetHeight 要缩放的高度
     * @param needDownload 是否需要加载并回调bitmap
     */
    public void setImageUrl(String url, int targetWidth, int targetHeight, boolean needDownload) {
        // With needDownload, the image bypasses the drawee controller: FrescoUtils decodes and
        // copies the bitmap, delivers it on the main thread, and setImageBitmap displays it. A
        // failure leaves the view unchanged. Without needDownload, the call falls through to the
        // plain URL overload.
        if(needDownload) {
            FrescoUtils.getInstance().loadImageBitmap(url, targetWidth, targetHeight, new FrescoUtils.FrescoBitmapCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap resource) {
                    // FrescoUtils posts only non-null copies. This check also covers a bitmap
                    // recycled between posting and this callback.
                    if (resource == null || resource.isRecycled()) {
                        return;
                    }
                    setImageBitmap(resource);
                }

                @Override
                public void onFailure() {

                }
            });
        }else{
            setImageUrl(url, targetWidth, targetHeight);
        }
    }

    public void setImageUrl(String url, String lowResUrl, int targetWidth, int targetHeight) {
        ImageUtils.getInstance().loadImage(this, url, lowResUrl, targetWidth, targetHeight, null);
    }

    /**
     * getDefaultId returns a nonzero drawable id for every NetImageType, so this overload always
     * sets a placeholder.
     */
    public void setImageUrl(String url, int targetWidth, int targetHeight, NetImageType netImageType) {
        setImageUrl(url, targetWidth, targetHeight, getDefaultId(netImageType));
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    public void setPlaceholderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    /**
     * 设置圆角
     */
    public void setCornersRadius(float radius) {
        // An overlay colour paints the cut-off corners in that colour over the image. With white,
        // the rounding blends in only on a white background. The software layer is set before the
        // rounding params.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        roundingParams.setOverlayColor(Color.WHITE);
        getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * 设置顶部圆角
     */
    public void setCornersTopRadius(float radius) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left in that order,
        // so only the top two corners are rounded.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(radius, radius, 0, 0);
        roundingParams.setOverlayColor(Color.WHITE);
        getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * 设置底部圆角
     */
    public void setCornersBottomRadius(float radius) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With the same argument order, only bottom-right and bottom-left are rounded.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(0, 0, radius, radius);
        roundingParams.setOverlayColor(Color.WHITE);
        getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * 设置圆形边框
     * @param colcor 边框颜色
     * @param width  边框宽度
     */
    public void setCircle(String colcor, float width) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Circle mode here sets no overlay colour, unlike the corner methods. Color.parseColor
        // accepts strings such as "#FF0000" or "red" and throws IllegalArgumentException for an
        // unknown one.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);  //设置圆形
        roundingParams.setBorder(Color.parseColor(colcor), width);
        getHierarchy().setRoundingParams(roundingParams);
    }

    private int getDefaultId(NetImageType netImageType) {
        int defualtResId;
        // Each of the three current constants has its own case, so the default branch only matters
        // if a constant is added.
        switch (netImageType) {
            case DEFAULT_SQUARE_150:
                defualtResId = R.drawable.icon_default_150;
                break;
            case DEFAULT_SQUARE_300:
                defualtResId = R.drawable.icon_default_300;
                break;
            case DEFAULT_SQUARE_600:
                defualtResId = R.drawable.icon_default_600;
                break;
            default:
                defualtResId = R.drawable.icon_default_150;
                break;
        }
        return defualtResId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An exception thrown while drawing is logged instead of propagating, and this view draws
        // nothing more for that frame.
        try {
            super.onDraw(canvas);
        }catch (Exception e){
            log.debug("NetImageView", "NetImageView onDraw error");
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 重新播放 GIF
     */
    public void playGifAgain() {
        // getAnimatable stays null until an animated image such as a GIF has loaded, so this
        // method and stopGif do nothing before then.
        Animatable animatable = getController().getAnimatable();
        if (null != animatable) {
            animatable.start();
        }
    }

    /**
     * 停止 GIF
     */
    public void stopGif() {
        Animatable animatable = getController().getAnimatable();
        if (null != animatable) {
            animatable.stop();
        }
    }
}
