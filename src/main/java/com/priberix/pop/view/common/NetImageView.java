package com.priberix.pop.view.common;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image loaded by Fresco from a URL or an app resource.
 */
public class NetImageView extends SimpleDraweeView {

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows an app resource (an animated image plays when autoPlay is set).
     */
    public void setImageUrl(boolean autoPlay, int resId) {
        Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + resId);
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(getController())
                .build());
    }

    /**
     * Shows the image at the URL; null or "" clears it.
     */
    public void setImageUrl(String url) {
        setImageURI(url == null || url.length() == 0 ? null : Uri.parse(url));
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }
}
