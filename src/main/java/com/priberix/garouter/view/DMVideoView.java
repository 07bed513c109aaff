/*
 * Measures the video to cover the parent's suggested size while keeping the aspect ratio from
 * VideoView's own measurement. One dimension matches the spec and the other overflows rather than
 * leaving bars.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.priberix.gacommon.log.GALog;

/**
 * 视频播放组件
 */
public class DMVideoView extends VideoView {

    protected static GALog logger = new GALog(DMVideoView.class);

    public DMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //按视频比例放大，占满全屏
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //视频的尺寸
        int videoW = getMeasuredWidth();
        int videoH = getMeasuredHeight();

        // For example, a super measurement of 1280×720 (ratio 1.78) in a 1080×1920 spec (ratio
        // 0.56) is wider than the spec, so the height stays 1920 and the width becomes 3413.
        float videoRate = videoW / (videoH * 1.0f);

        //从父容器中获得控件推荐尺寸
        int measuredW = View.MeasureSpec.getSize(widthMeasureSpec);
        // getSize ignores the spec mode, so an UNSPECIFIED size is used as given.
        int measuredH = View.MeasureSpec.getSize(heightMeasureSpec);

        float realRate = measuredW / (measuredH * 1.0f);

        int w, h;
        if (videoRate > realRate) {
            //高度占满，宽度按比例放大
            h = measuredH;
            w = (int) (measuredH * videoRate);
        } else {
            //宽度占满，高度按比例放大
            w = measuredW;
            h = (int) (measuredW / videoRate);
        }

        logger.debug("size width:%d height:%d", w, h);
        setMeasuredDimension(w, h);
    }
}
