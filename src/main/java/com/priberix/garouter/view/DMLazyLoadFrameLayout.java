/*
 * Frame layout that creates its child only when it is first drawn, then runs a data populator.
 * Each dispatchDraw without a child asks viewLoader for one and adds it full size, spending one
 * unit of a count shared by every instance. A populator set through setViewPopulator runs on the
 * first draw at which the child exists.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.priberix.gacommon.log.GALog;

public class DMLazyLoadFrameLayout extends FrameLayout {

    private static GALog logger = new GALog(DMLazyLoadFrameLayout.class);

    /**
     * Static, so every instance draws from this one budget, and this class only decrements it.
     * With 2 left and three layouts drawing, two load and the third keeps retrying.
     */
    public static int maxLazyLoadCount = Integer.MAX_VALUE;

    // 子view加载器（懒加载的核心）
    private ViewLoader viewLoader;

    // 子view数据设置器
    private ViewPopulator populator;

    // 子view，该view是通过viewLoader加载出来
    private View innerView;

    // 上一次已应用的数据设置器
    private ViewPopulator lastPopulator;

    public DMLazyLoadFrameLayout(Context context) {
        super(context);
    }

    public DMLazyLoadFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 该懒加载控件依赖此时机进行懒加载
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if(innerView == null) {
            logger.debug("innerView is null try load view => tag:%s", getTag());
            // When the budget is spent, nothing loads or populates in this pass; a redraw is
            // requested in 200 ms so the load is tried again.
            if(maxLazyLoadCount <= 0) {
                postInvalidateDelayed(200);
                return;
            }else {
                --maxLazyLoadCount;
            }
            // viewLoader must be set before the first draw.
            innerView = this.viewLoader.loadView();
            addView(innerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Populators are compared by identity, so setting the same populator again does not rerun
        // it. After clear() both fields are null, and a null populator never runs.
        if(populator!=null && lastPopulator!=populator) {
            logger.debug("populate data => tag:%s", getTag());
            populator.populate();
            lastPopulator = populator;
        }
    }

    public View getInnerView() {
        return innerView;
    }

    public void clear() {
        // The next draw loads a new child and spends budget again, and a populator must be set
        // again for data to be applied.
        removeView(innerView);
        innerView = null;
        populator = null;
        lastPopulator = null;
    }

    public void setViewLoader(ViewLoader viewLoader) {
        this.viewLoader = viewLoader;
    }

    public void setViewPopulator(ViewPopulator populator) {
        this.populator = populator;
        // 设置newPopulator后，重绘自己
        invalidate();
    }

    public interface ViewLoader {
        // 加载并返回一个子view
        View loadView();
    }

    public interface ViewPopulator {
        void populate();
    }
}
