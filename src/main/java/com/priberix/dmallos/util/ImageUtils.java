/*
 * Loads images through Fresco, either into NetImageView instances or as raw bitmaps, from a single
 * lazily created instance. Every load path first builds an ImageRequest with getImageRequest,
 * which handles a null URL, optional resizing and an optional postprocessor. The view loaders then
 * wrap the caller's OnControlListener in a Fresco controller listener and swap a new controller
 * into the view. optimalListViewPerformance, pause and resume act on the global image pipeline, so
 * they affect every load in the process, not only one list.
 */
package com.priberix.dmallos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.AbsListView;

import com.priberix.dmallos.view.NetImageView;
import com.priberix.gacommon.log.GALog;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import javax.annotation.Nullable;

/*
 * 通过Fresco加载图片工具类
 */
public class ImageUtils {

    static GALog log = new GALog(ImageUtils.class);

    private ImageUtils() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE once, without races, when InstanceHolder is
     * first loaded on the first getInstance call.
     */
    public static final ImageUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final ImageUtils INSTANCE = new ImageUtils();
    }

    /**
     * 加载图片
     *
     * @param simpleDraweeView SimpleDraweeView
     * @param uriStr           图片链接
     * @param width            优化大小，不需要可传0
     * @param height           优化大小，不需要可传0
     * @param listener         回调
     */
    public void loadImage(final NetImageView simpleDraweeView, String uriStr, int width, int height, final OnControlListener listener) {
        // Passing 0 for either width or height disables resizing, because getImageRequest needs
        // both to be non-zero.
        ImageRequest imageRequest = getImageRequest(uriStr, width, height, null);

        // Maps Fresco's outcome to the listener: a final image set becomes onFinished and a
        // failure becomes onError. Intermediate results produce no call, and a null listener is
        // allowed.
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                //加载完成
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true) // 自动播放gif动画
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(controllerListener).build();
        simpleDraweeView.setController(controller);
    }


    /**
     * 加载图片
     *
     * @param simpleDraweeView SimpleDraweeView
     * @param uriStr           图片链接
     * @param width            优化大小，不需要可传0
     * @param height           优化大小，不需要可传0
     * @param postprocessor    处理器
     * @param listener         回调
     */
    public void loadImage(final NetImageView simpleDraweeView, String uriStr, int width, int height, BasePostprocessor postprocessor, final OnControlListener listener) {
        // Same as the first overload, except that the postprocessor runs on the decoded image
        // before display; a null postprocessor behaves like that overload.
        ImageRequest imageRequest = getImageRequest(uriStr, width, height, postprocessor);


        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                //加载完成
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true) // 自动播放gif动画
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(controllerListener).build();
        simpleDraweeView.setController(controller);
    }


    /**
     * 先加载低分辨率，在加载高分辨率
     *
     * @param simpleDraweeView SimpleDraweeView
     * @param uriStrBig        图片链接
     * @param uriStrSmall      图片链接
     * @param width            优化大小，不需要可传0
     * @param height           优化大小，不需要可传0
     * @param listener         回调
     */
    public void loadImage(final NetImageView simpleDraweeView, String uriStrBig, String uriStrSmall, int width, int height, final OnControlListener listener) {
        // Only the large URL goes through getImageRequest, so resizing applies to it alone. The
        // small URL is requested as is and is shown until the large image arrives.
        ImageRequest imageRequest = getImageRequest(uriStrBig, width, height, null);

        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                //加载完成
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(uriStrSmall))
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true) // 自动播放gif动画
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(controllerListener).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Callback for loadImageBitmap: onLoaded gets the decoded bitmap, and onError reports a failed
     * fetch.
     */
    interface OnLoadedListener {

        void onError();

        void onLoaded(final Bitmap bitmap);
    }


    /**
     * 获取bitmap
     */
    public void loadImageBitmap(Context context, String imageUrl, int width, int height, final OnLoadedListener listener) {
        // Fetches the decoded image without any view; the context is passed as the request's
        // caller context.
        ImageRequest imageRequest = getImageRequest(imageUrl, width, height, null);
        DataSource<CloseableReference<CloseableImage>>
                dataSource = ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, context);

        try {
            // Callbacks are delivered on the UI thread; the immediate executor runs them at once
            // when the caller is already on that thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    // A null or recycled bitmap produces no callback, so the listener may hear
                    // neither onLoaded nor onError. The subscriber releases the underlying
                    // reference after this method returns, so a listener that keeps the bitmap
                    // must copy it.
                    if (listener != null && bitmap != null && !bitmap.isRecycled()) {
                        listener.onLoaded(bitmap);
                    }

                }

                @Override
                protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } catch (Exception e) {
            // An exception while subscribing is only logged; the listener is not told.
            log.debug("ImageUtils loadImageBitmap Exception");
        }
    }

    /**
     * 解析imageRequest
     */
    private ImageRequest getImageRequest(String uriStr, int width, int height, BasePostprocessor postprocessor) {
        // A null URL becomes an empty string so that Uri.parse always gets a value.
        if (uriStr == null) {
            uriStr = "";
        }
        ResizeOptions resizeOptions = null;
        // Both sizes must be non-zero: 300x200 sets resizing, while 300x0 loads at full decoded
        // size.
        if (width != 0 && height != 0) {
            resizeOptions = new ResizeOptions(width, height);
        }
        // FULL_FETCH allows the request to go to the network when the caches miss. Local thumbnail
        // previews are on and progressive rendering is off, so a network JPEG is never drawn
        // partially.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriStr))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setLocalThumbnailPreviewsEnabled(true)
                .setProgressiveRenderingEnabled(false);

        if (resizeOptions != null) {
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }
        if (postprocessor != null) {
            imageRequestBuilder.setPostprocessor(postprocessor);
        }

        return imageRequestBuilder.build();

    }


    /**
     * ListView优化滑动
     */
    public void optimalListViewPerformance(int scrollState) {
        // Touch scrolling changes nothing, so loading paused by a fling stays paused until the
        // list becomes idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 空闲状态
            resume();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) { // 快速滚动
            pause();
        }
    }


    /**
     * 暂停加载图片
     */
    public void pause() {
        // Pauses the process-wide pipeline; loads everywhere in the app stay held until resume is
        // called.
        Fresco.getImagePipeline().pause();
    }

    /**
     * 恢复加载图片
     */
    public void resume() {
        Fresco.getImagePipeline().resume();
    }

    /**
     * Receives the final outcome of the loadImage overloads: onFinished once the final image is
     * set, onError on failure.
     */
    public interface OnControlListener {
        void onFinished();//加载成功

        void onError();//加载失败
    }
}
