/*
 * Wraps Fresco to load network images into a NetImageView or fetch decoded bitmaps without a view,
 * and to pause the image pipeline while a list flings. Every load builds its request through
 * getImageRequest, which applies optional resizing and an optional postprocessor. The three
 * loadImage variants build a controller that reuses the view's old one and report the final image
 * or a failure to an OnControlListener. loadImageBitmap subscribes to the pipeline directly and
 * reports through OnLoadedListener. One shared instance is reached through getInstance.
 */
package com.priberix.pop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.AbsListView;

import com.priberix.gacommon.log.GALog;
import com.priberix.pop.view.common.NetImageView;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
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

public class ImageUtils {

    /**
     * Used only to note an exception thrown while subscribing in loadImageBitmap.
     */
    static GALog log = new GALog(ImageUtils.class);

    private ImageUtils() {

    }

    /**
     * Holder idiom: InstanceHolder is loaded and the instance built on the first call, and JVM
     * class initialisation makes that creation happen once even across threads.
     */
    public final static ImageUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final ImageUtils INSTANCE = new ImageUtils();
    }

    /**
     * Resizes only when both sizes are non-zero, and calls listener when the final image is set or
     * the load fails; listener may be null.
     */
    public void loadImage(NetImageView draweeView, String imgUrl, int width, int height, final OnControlListener listener) {
        ImageRequest imageRequest = getImageRequest(imgUrl, width, height, null);
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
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
        // setOldController gives Fresco the view's current controller so it can be reused rather
        // than rebuilt; animated images start on their own.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest).setAutoPlayAnimations(true).setOldController(draweeView.getController())
                .setControllerListener(controllerListener).build();
        draweeView.setController(controller);
    }

    /**
     * Same flow as the basic load, except the decoded image passes through basePostprocessor
     * before display.
     */
    public void loadImage(NetImageView draweeView, String imgUrl, int width, int height,
                          BasePostprocessor basePostprocessor, final OnControlListener listener) {
        ImageRequest imageRequest = getImageRequest(imgUrl, width, height, basePostprocessor);
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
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
                .setImageRequest(imageRequest).setAutoPlayAnimations(true).setOldController(draweeView.getController())
                .setControllerListener(controllerListener).build();
        draweeView.setController(controller);
    }

    /**
     * lowImgUrl is shown while imgUrl loads. Only the main request is resized; the low-res request
     * is built straight from the string, with no resize or postprocessor.
     */
    public void loadImage(NetImageView draweeView, String imgUrl, String lowImgUrl, int width, int height, final OnControlListener listener) {
        ImageRequest imageRequest = getImageRequest(imgUrl, width, height, null);
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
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
                .setLowResImageRequest(ImageRequest.fromUri(lowImgUrl))
                .setImageRequest(imageRequest).setAutoPlayAnimations(true).setOldController(draweeView.getController())
                .setControllerListener(controllerListener).build();
        draweeView.setController(controller);
    }

    /**
     * Callbacks run on the UI thread through UiThreadImmediateExecutorService. A null or recycled
     * bitmap produces neither onLoaded nor onError.
     */
    public void loadImageBitmap(Context context, String imgUrl, int width, int height, final OnLoadedListener listener) {
        ImageRequest imageRequest = getImageRequest(imgUrl, width, height, null);
        DataSource<CloseableReference<CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, context);
        try {
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> failedDataSource) {
                    if (listener != null) {
                        listener.onError();
                    }
                }

                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (listener != null) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            listener.onLoaded(bitmap);
                        }
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } catch (Exception e) {
            log.debug("ImageUtils loadImageBitmap Exception");
        } finally {
            // A pending fetch is closed by its subscriber when it ends: closing it here would
            // cancel it.
            if (dataSource.isFinished()) {
                dataSource.close();
            }
        }
    }

    /**
     * A null URL becomes an empty string so Uri.parse gets text. Resizing applies only when both
     * sizes are non-zero, e.g. 300 by 0 decodes at full size. FULL_FETCH as the lowest permitted
     * level lets the request go all the way to the network. Local thumbnail previews are allowed,
     * and progressive rendering is off, so the image appears only once fully decoded.
     */
    private ImageRequest getImageRequest(String imgUrl, int width, int height, BasePostprocessor basePostprocessor) {
        if (imgUrl == null) {
            imgUrl = "";
        }
        ResizeOptions resizeOptions = null;
        if (width != 0 && height != 0) {
            resizeOptions = new ResizeOptions(width, height);
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgUrl))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setLocalThumbnailPreviewsEnabled(true)
                .setProgressiveRenderingEnabled(false);
        if (resizeOptions != null) {
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }
        if (basePostprocessor != null) {
            imageRequestBuilder.setPostprocessor(basePostprocessor);
        }
        return imageRequestBuilder.build();
    }

    /**
     * Package-private, so loadImageBitmap can only be used from com.priberix.pop.util.
     */
    interface OnLoadedListener {
        void onError();

        void onLoaded(Bitmap bitmap);
    }

    /**
     * Used by the loadImage variants; onFinished fires once the final image, not the low-res one,
     * is set.
     */
    public interface OnControlListener {
        void onError();

        void onFinished();
    }

    /**
     * 优化列表性能：快速滑动的时候停止图片下载，停下来之后加载图片
     *
     * @param scrollState AbsListView.OnScrollListener.SCROLL_STATE_IDLE
     *                    AbsListView.OnScrollListener.SCROLL_STATE_FLING
     */
    public void optimalListViewPerformance(int scrollState) {
        // SCROLL_STATE_TOUCH_SCROLL changes nothing, so after a fling the pipeline stays paused
        // while the finger drags, until the list reaches idle. pause and resume act on the whole
        // Fresco pipeline, not just this list.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            resume();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            pause();
        }
    }

    public void pause() {
        Fresco.getImagePipeline().pause();
    }

    public void resume() {
        Fresco.getImagePipeline().resume();
    }
}
