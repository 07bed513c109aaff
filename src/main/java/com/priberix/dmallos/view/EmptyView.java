/*
 * Shows an empty-state block of picture, main text, subtext and action button, or a loading GIF in
 * its place. Each content setter updates its child and makes it VISIBLE only when there is
 * something to show, and GONE otherwise. Callers therefore hide a part by passing empty text or a
 * non-positive resource id. showProgress and hideProgress swap between the GIF view and the
 * content container. Every constructor calls init, which inflates the empty_view layout that
 * supplies all the children.
 */
package com.priberix.dmallos.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.dmallos.R;

public class EmptyView extends LinearLayout {

    private ImageView iv_pic;
    private TextView tv_content;
    private TextView tv_sub_content;
    private TextView paper_button;

    private LinearLayout viewEmptyContent;
    private NetImageView mLoadingGifView;//正在加载GIF

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so the lookups below
     * find them. findViewById returns null for an id the layout lacks, and the setters check for
     * that.
     */
    private void init() {
        View mView = inflate(getContext(), R.layout.empty_view, this);
        iv_pic = (ImageView) mView.findViewById(R.id.iv_pic);
        tv_content = (TextView) mView.findViewById(R.id.tv_content);
        tv_sub_content = (TextView) mView.findViewById(R.id.tv_sub_content);
        paper_button = (TextView) mView.findViewById(R.id.paper_button);
        viewEmptyContent = (LinearLayout) mView.findViewById(R.id.view_empty_content);
        mLoadingGifView = (NetImageView) mView.findViewById(R.id.progress);
    }

    public void setImage(int resId) {
        if (iv_pic != null) {
            iv_pic.setImageResource(resId);

            // Valid resource ids are positive, so 0 or -1 hides the picture.
            if (resId > 0) {
                iv_pic.setVisibility(VISIBLE);
            } else {
                iv_pic.setVisibility(GONE);
            }
        }
    }

    public void setContent(CharSequence content) {
        if (tv_content != null) {
            tv_content.setText(content);
            if (!TextUtils.isEmpty(content)) {
                tv_content.setVisibility(VISIBLE);
            } else {
                tv_content.setVisibility(GONE);
            }
        }
    }

    public void setContent(int resId) {
        if (tv_content != null) {
            // A non-positive id hides the text but keeps whatever text was set before.
            if (resId > 0) {
                tv_content.setText(resId);
                tv_content.setVisibility(VISIBLE);
            } else {
                tv_content.setVisibility(GONE);
            }
        }
    }

    public void setSubContent(CharSequence content) {
        if (tv_sub_content != null) {
            tv_sub_content.setText(content);

            if (!TextUtils.isEmpty(content)) {
                tv_sub_content.setVisibility(VISIBLE);
            } else {
                tv_sub_content.setVisibility(GONE);
            }
        }
    }

    /**
     * String arguments resolve to this overload, and it behaves the same as the CharSequence
     * version.
     */
    public void setSubContent(String content) {
        if (tv_sub_content != null) {
            tv_sub_content.setText(content);

            if (!TextUtils.isEmpty(content)) {
                tv_sub_content.setVisibility(VISIBLE);
            } else {
                tv_sub_content.setVisibility(GONE);
            }
        }
    }

    public void setSubContent(int resId) {
        if (tv_sub_content != null) {
            if (resId > 0) {
                tv_sub_content.setText(resId);
                tv_sub_content.setVisibility(VISIBLE);
            } else {
                tv_sub_content.setVisibility(GONE);
            }
        }
    }

    /**
     * Empty or null action text hides the button, and any other text shows it.
     */
    public void setPbText(String action) {
        if (paper_button != null) {
            paper_button.setText(action);

            if (!TextUtils.isEmpty(action)) {
                paper_button.setVisibility(VISIBLE);
            } else {
                paper_button.setVisibility(GONE);
            }
        }
    }

    public TextView getContentView() {
        return tv_content;
    }

    public View getSubContentView() {
        return tv_sub_content;
    }

    //设置刷新按钮可见性
    public void setButtonVisible(int visible) {
        if (paper_button != null) {
            paper_button.setVisibility(visible);
        }
    }

    public View getPb() {
        return paper_button;
    }

    public void showProgress() {
        showProgress(-1);
    }

    /**
     * 展示加载动画
     *
     * @param loadingGifResId 加载GIF的资源id，≤0时使用默认的白色加载GIF
     */
    public void showProgress(int loadingGifResId) {
        if (loadingGifResId <= 0) {
            mLoadingGifView.setImageUrl(true, R.raw.common_loading_white);
        } else {
            mLoadingGifView.setImageUrl(true, loadingGifResId);
        }
        mLoadingGifView.setVisibility(VISIBLE);
        // The whole content container is hidden rather than its children, so each child's own
        // visibility is kept for hideProgress to reveal.
        viewEmptyContent.setVisibility(GONE);
    }

    public void hideProgress() {
        mLoadingGifView.setVisibility(GONE);
        viewEmptyContent.setVisibility(VISIBLE);
    }

    /**
     * 设置刷新按钮点击事件
     */
    public void setRefreshButtonClickLinstener(View.OnClickListener clickLinstener) {
        if (paper_button != null) {
            paper_button.setOnClickListener(clickLinstener);
        }
    }

    public void setContentVisible(int visible) {
        if (tv_content != null) {
            tv_content.setVisibility(visible);
        }
    }

    public void setSubContentVisible(int visible) {
        if (tv_sub_content != null) {
            tv_sub_content.setVisibility(visible);
        }
    }
}
