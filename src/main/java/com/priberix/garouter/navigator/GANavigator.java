/*
 * A FrameLayout that acts as an in-app page container: URLs are decoded into UrlInfo and mapped to
 * View page classes through static registries (a per-protocol class, an "app" page name, or a
 * class name found by reflection). Pages are then built or reused from an LRU cache and kept on
 * pageStack with lifecycle callbacks. Public entry points such as forward, replace, backward,
 * popFlow, goWithClearPush and rollup first hop to the main thread. The navigating ones then
 * follow one sequence: stop the running transition, apply redirects, ask the listener, resolve the
 * page and animation, change the stacks, and either swap views at once or hand off to
 * performPageAnimation. A second list, pageFlowStack, holds anchor pages that pop-style navigation
 * returns to. Animation state lives in fields set before performPageAnimation runs and cleared in
 * its completion callback, which also finishes the stack work for back, replace and jump.
 */
package com.priberix.garouter.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.priberix.gacommon.base.GAReflectUtils;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.protocol.GAPageAnimate;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.protocol.GAPageLifeCircle;
import com.priberix.garouter.protocol.GAPageRedirect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App内容器 负责自身上下文关系的管理 （包含了一个容器堆栈管理)
 */
public class GANavigator extends FrameLayout {

    /**
     * One logger shared by every navigator instance.
     */
    protected static GALog logger = new GALog(GANavigator.class);
    /**
     * Overwritten by every constructor through init, so getInstance returns the most recently
     * constructed navigator, whether or not it is still on screen.
     */
    private static GANavigator mInstance = null;
    //view注册页面
    private static HashMap<String, Class<? extends View>> pageRegistry = new HashMap<String, Class<? extends View>>();
    //动画注册页面
    private static HashMap<String, Class<? extends GAPageAnimate>> pageAnimationRegistry = new HashMap<String, Class<? extends GAPageAnimate>>();
    //页面redirect转换
    private static HashMap<String, String> redirectRegistry = new HashMap<String, String>();
    //协议注册页面
    private static HashMap<String, Class> pageProtocol = new HashMap<String, Class>();
    /**
     * When set, forward, replace and the replaceStateUrl path of backward pass their URL through
     * it first; an empty result stops the navigation.
     */
    private static GAPageRedirect gaPageRedirect;

    /**
     * Optional. Every use is null-checked; without it putToCache never caches, so every page
     * leaving the stack gets onPageDestroy.
     */
    private NavigatorListener navigatorListener;
    /**
     * The last element is the visible top page; getTopPageHolder(deep) counts from the end.
     */
    private ArrayList<PageHolder> pageStack = new ArrayList<PageHolder>();
    //页面流相关堆栈
    private ArrayList<PageHolder> pageFlowStack = new ArrayList<PageHolder>();
    /**
     * Keyed by page class, so it holds at most one idle instance per class; a later put for the
     * same class replaces the earlier one. With the default entry size of 1, up to 12 classes are
     * kept.
     */
    private LruCache<Class, View> pageCache = new LruCache<Class, View>(12);
    /**
     * Holder that a replace will remove once the new page is shown. It is consumed straight away
     * on the non-animated path, or in the animation completion callback otherwise.
     */
    PageHolder replacePageHolder = null;// 替换页面的缓存

    /**
     * Pending transition. While non-null, performPageAnimation (also called from dispatchDraw)
     * starts it, then moves it to pageAnimationRunning and nulls this field.
     */
    private GAPageAnimate pageAnimation;
    /**
     * Only assigned when null, so a navigation started before the previous transition completes
     * keeps the earlier leaving page as the animation source.
     */
    private View pageAnimationFrom;
    private View pageAnimationTo;
    /**
     * Holds one of the pageAnimationForwardConstant values; it selects z-order, lifecycle
     * callbacks and stack cleanup in the completion callback.
     */
    private int pageAnimationForward;

    private GAPageAnimate pageAnimationRunning;//动画使用临时对象 方便cancel
    private boolean interceptTouch = false;//拦截触摸事件，在动画回调时设置为false

    //内置转场动画注册
    static {
        // Built-in keys chosen through the "animate" framework parameter; resolveAnimation falls
        // back to "pushleft" for forward moves and "popright" for backward ones.
        pageAnimationRegistry.put("pushleft", PageAnimatePushLeft.class);
        pageAnimationRegistry.put("popright", PageAnimatePopRight.class);
        pageAnimationRegistry.put("pushtop", PageAnimatePushTop.class);
        pageAnimationRegistry.put("popbottom", PageAnimatePopBottom.class);
        pageAnimationRegistry.put("magicmove", PageAnimateMagicMove.class);
        pageAnimationRegistry.put("fadein", PageAnimateFadeIn.class);
        pageAnimationRegistry.put("fadeout", PageAnimateFadeOut.class);
    }

    /**
     * Code-created container; init makes it the static instance.
     */
    public GANavigator(Context context) {
        super(context);
        init();
    }

    /**
     * Layout-inflated container; init makes it the static instance.
     */
    public GANavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Later instances replace earlier ones here; pages get their own navigator through
        // setNavigator, so they do not depend on this static.
        mInstance = this;
        GALog.config(getContext());
    }

    /**
     * 获取容器实例 每次创建容器时都会向mInstance赋值
     */
    public static GANavigator getInstance() {
        // Returns null until a navigator has been constructed.
        return mInstance;
    }

    public static HashMap<String, Class<? extends View>> getPageRegistry() {
        // Returns the live map, so changes made through it affect page resolution directly.
        return pageRegistry;
    }

    public static HashMap<String, String> getRedirectRegistry() {
        return redirectRegistry;
    }

    public NavigatorListener getNavigatorListener() {
        return navigatorListener;
    }

    public void setNavigatorListener(NavigatorListener navigatorListener) {
        this.navigatorListener = navigatorListener;
    }

    public ArrayList<PageHolder> getPageStack() {
        return pageStack;
    }

    /**
     * Keeps only the holder whose page equals currentPage and caches or destroys all others.
     * Example: stack [A,B,C,D] with currentPage D ends as [D], with A, B and C passed to
     * putToCache and every flow anchor dropped. If currentPage is not on the stack, the stack ends
     * empty.
     */
    public void clearPageStacks(View currentPage) {
        PageHolder currentHolder = null;

        for (PageHolder pageHolder : pageStack) {
            if (pageHolder.pageInstance.equals(currentPage)) {
                currentHolder = pageHolder;
                continue;
            }
            putToCache(pageHolder.pageInstance);
        }

        pageFlowStack.clear();
        pageStack.clear();
        if (currentHolder != null) {
            pageStack.add(currentHolder);
        }
    }

    /**
     * 绑定URL路由注册
     */
    public static void registAppPage(String linkPageName, Class<? extends View> pageClass) {
        // Keys are lowercased, and resolvePage lowercases the page name before lookup, so the
        // match ignores case.
        pageRegistry.put(linkPageName.toLowerCase(), pageClass);
    }

    public static void registAppPage(Class<? extends View> pageClass) {
        // Uses the lowercased simple name, so a class named HomePage is found under "homepage".
        pageRegistry.put(pageClass.getSimpleName().toLowerCase(), pageClass);
    }

    public void registAppProtocol(String protocolName, Class clazz) {
        // Consulted in resolvePage before the "app" page registry, so a protocol with an entry
        // sends every URL of that protocol to a single class.
        pageProtocol.put(protocolName.toLowerCase(), clazz);
    }

    public Class getAppPocotol(String protocolName) {
        return pageProtocol.get(protocolName.toLowerCase());
    }

    /**
     * 外链统一路由转接
     */
    public static void registRedirectManager(GAPageRedirect sGaPageRedirect) {
        // Static, so one redirect manager serves every navigator instance.
        gaPageRedirect = sGaPageRedirect;
    }

    public static GAPageRedirect getRedirectManager() {
        return gaPageRedirect;
    }

    public static void registRedirect(String fromUrl, String toUrl) {
        // Keys are compared exactly with the decoded urlPath, with no lowercasing, during forward
        // and replace.
        redirectRegistry.put(fromUrl, toUrl);
    }

    public static void registRedirect(HashMap map) {
        // The map is copied in entry by entry; later changes to the passed map are not seen.
        redirectRegistry.putAll(map);
    }

    /**
     * 页面转发带回调方法
     *
     * @param url      目标地址
     * @param callback 页面回调
     */
    public void forward(final String url, PageCallback callback) {
        forward(url, callback, null);
    }

    public void forward(final String url) {
        forward(url, null, null);
    }

    public void forward(final String url, final Map<String, Object> contextParams) {
        forward(url, null, contextParams);
    }

    /**
     * Calls off the main thread are posted and return at once. The try only catches exceptions
     * thrown on the calling thread, not those inside the posted run.
     */
    public void forward(final String url, final PageCallback callback, final Map<String, Object> contextParams) {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        forwardOnMainThread(url, callback, contextParams);
                    }
                });
            } else {
                forwardOnMainThread(url, callback, contextParams);
            }
        } catch (Exception e) {
            logger.error("forward error : " + e.getMessage());
        }
    }

    private void forwardOnMainThread(String url, PageCallback callback, Map<String, Object> contextParams) {

        // The global redirect runs before the empty check, so it can cancel a navigation by
        // returning an empty URL.
        if (gaPageRedirect != null) {
            url = gaPageRedirect.pageRedirectForUrl(url, contextParams);
        }

        logger.debug("recive forward request url:%s", url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Stops the running transition before any stack or view change for the new request.
        cancelCurrentAnimation();//停止动画

        //url解析
        UrlInfo info = UrlDecoder.decodeUrl(url);

        logger.debug("decode UrlInfo :\n%s", info);

        if (redirectRegistry.containsKey(info.urlPath)) {
            String oldUrl = url;
            String redirectUrlPath = redirectRegistry.get(info.urlPath);
            String params = url.substring(info.urlPath.length());

            // For an http target with a fragment, the joiner is chosen from the text after the
            // first "#". A target ending "#page" has no ":" there, so "?x=1" becomes ":x=1" and
            // the result ends "#page:x=1".
            if (redirectUrlPath.contains("#") && redirectUrlPath.startsWith("http")) {
                int indext = redirectUrlPath.indexOf("#");
                String tempRedirectUrl = redirectUrlPath.substring(indext + 1);

                // A length of at least 2 is required, so a lone "?" or ":" is appended unchanged.
                if (params.length() > 1 && (params.startsWith("?") || params.startsWith(":"))) {
                    if (tempRedirectUrl.contains(":")) {
                        params = "&" + params.substring(1);
                    } else {
                        params = ":" + params.substring(1);
                    }
                }
            } else {
                if (params.length() > 1 && (params.startsWith(":") || params.startsWith("?"))) {
                    if (redirectUrlPath.contains("?")) {
                        params = "&" + params.substring(1);
                    } else {
                        params = "?" + params.substring(1);
                    }
                }
            }

            url = redirectUrlPath + params;
            // Re-decoded so the jump, replace, pop and push flags and the page name come from the
            // redirected URL. Only one redirect step is applied; the new path is not looked up
            // again.
            info = UrlDecoder.decodeUrl(url);
            logger.debug("redirect url '%s' to '%s'", oldUrl, url);
        }

        // The callback rides on info so the listener and resolvePage can see it.
        info.callback = callback;
        if (navigatorListener != null) {
            // The listener can veto the navigation after redirects are applied, seeing the final
            // URL.
            if (!navigatorListener.shouldForwardTo(url, info)) {
                logger.debug("should not forward to '%s' according to navigatorListener: %s", url, navigatorListener.getClass());
                return;
            }
        }

        // The jump path decodes the URL again itself and ignores the replace, pop and push flags.
        if (isJumpEnable(info)) {
            logger.debug("try jump to '%s'", url);
            jump(url, callback, contextParams);
            return;
        }

        // The holder is only recorded here; it is removed from the stack after the new page is
        // shown.
        if (isReplaceEnable(info)) {
            replacePageHolder = getTopPageHolder();
        }

        // Captured before any pop below, so callbacks and the animation use the page that was
        // visible when the request arrived.
        View from = getTopPage();

        if (from != null && from instanceof GAPageAware) {
            info.prePageUrl = ((GAPageAware) from).getPageUrl();
        }

        // Depth counters: with three pages on the stack, the new page gets pagePos 4 and prePos 3.
        info.pagePos = pageStack.size() + 1;// 页面的前进净深度
        info.prePos = pageStack.size();// 上页面的前进净深度
        info.pageContextParams = contextParams;

        // A failure here leaves the stacks untouched and hands the URL to canNotForward.
        PageHolder pageHolder = resolvePage(info, callback);
        if (pageHolder == null || pageHolder.pageInstance == null) {
            logger.error("can not resolve page for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        View to = pageHolder.pageInstance;

        // An unknown animate key makes resolveAnimation throw. The resolved page is then dropped
        // without being pushed, although a fresh page has already received onPageInit.
        GAPageAnimate animate;
        try {
            animate = resolveAnimation(info, true);
        } catch (Throwable e) {
            logger.error("can not resolve animation for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        // With pop, the stack unwinds to the most recent flow anchor before the new page goes on.
        // With no anchor, the whole forward is dropped.
        if (isPopEnable(info)) {
            PageHolder popPageHolder = getTopFlowPageHolder(0);
            if (popPageHolder == null) {
                return;
            }

            // Pages above the anchor go to the cache or are destroyed, and the anchor stops being
            // an anchor.
            popPageFromStackTo(popPageHolder.pageInstance);
        }

        // On the main thread pushFlow runs at once, marking the current top (after a pop, the
        // anchor itself) as the page a later popFlow returns to.
        if (isPushEnable(info)) {
            pushFlow();
        }

        // Pushed before the lifecycle calls, so getTopPage inside those callbacks already returns
        // the new page.
        pageStack.add(pageHolder);

        // The "will" callbacks run before any view change, leaving page first, then arriving page.
        if (from != null && from instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) from).onPageWillBeHidden();
            ((GAPageLifeCircle) from).onPageWillForwardFromMe();
        }

        if (to != null && to instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) to).onPageWillBeShown();
            ((GAPageLifeCircle) to).onPageWillForwardToMe();
        }

        if (navigatorListener != null && to instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) to).getPageUrl());
        }

        // With no leaving page or no animation (for example animate=null), the container is
        // emptied and the new page shown at once; the "did" callbacks follow here rather than in
        // performPageAnimation.
        if (from == null || to == null || animate == null) {
            removeAllViews();
            addPageToTree(to);

            // The replaced page is cached or destroyed. If it was a flow anchor, the anchor role
            // moves to the page below it. Example: stack [A,B,C,D] with anchors [C], replacing C
            // gives stack [A,B,D] and anchors [B].
            if (isReplaceEnable(info)) {
                if (replacePageHolder != null) {
                    putToCache(replacePageHolder.pageInstance);
                    if (pageFlowStack.contains(replacePageHolder)) {
                        int removeIndex = pageStack.indexOf(replacePageHolder);
                        if (removeIndex >= 1) {
                            PageHolder beforRemovePageHolder = pageStack.get(removeIndex - 1);
                            if (!pageFlowStack.contains(beforRemovePageHolder)) {
                                pageFlowStack.add(beforRemovePageHolder);
                            }
                        }

                        pageFlowStack.remove(replacePageHolder);
                    }
                    pageStack.remove(replacePageHolder);
                }
                // Cleared so a later request does not remove this holder again.
                replacePageHolder = null;
            }

            if (from != null && from instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) from).onPageDidHidden();
                ((GAPageLifeCircle) from).onPageDidForwardFromMe();
            }

            //加载
            if (to != null && to instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) to).onPageDidShown();
                ((GAPageLifeCircle) to).onPageDidForwardToMe();
                ((GAPageLifeCircle) to).onPageDidLoad();
            }

            if (navigatorListener != null && to instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) to).getPageUrl());
            }

            return;
        } else {
            // Only the mode is recorded here; the completion callback in performPageAnimation does
            // the replace cleanup.
            if (isReplaceEnable(info)) {
                this.pageAnimationForward = pageAnimationForwardConstant.replace;
            } else {
                this.pageAnimationForward = pageAnimationForwardConstant.forward;
            }

            this.pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = from;
            }
            pageAnimationTo = to;
            // Blocks touches on the container until the completion callback clears the flag.
            interceptTouch = true;
            // firstIn true makes the completion callback also call onPageDidLoad on the new page.
            performPageAnimation(true);
        }
    }

    /**
     * Replaces the top page with the page for url; calls off the main thread are posted and return
     * at once.
     */
    public void replace(final String url, final PageCallback callback, final Map<String, Object> contextParams) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    replaceOnMainThread(url, callback, contextParams);
                }
            });
        } else {
            replaceOnMainThread(url, callback, contextParams);
        }
    }

    /**
     * Follows forward, but always swaps out the current top page and keeps its depth. No pop or
     * push flags are applied.
     */
    private void replaceOnMainThread(String url, PageCallback callback, Map<String, Object> contextParams) {
        if (gaPageRedirect != null) {
            url = gaPageRedirect.pageRedirectForUrl(url, contextParams);
        }

        logger.debug("recive replace request url:%s", url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        //停止动画
        cancelCurrentAnimation();

        UrlInfo info = UrlDecoder.decodeUrl(url);

        // The top holder is read before any redirect, so from is always the page being replaced.
        PageHolder pageHolder = getTopPageHolder();
        View from = pageHolder.pageInstance;

        logger.debug("decode UrlInfo :\n%s", info);

        if (redirectRegistry.containsKey(info.urlPath)) {
            String oldUrl = url;
            String redirectUrlPath = redirectRegistry.get(info.urlPath);
            String params = url.substring(info.urlPath.length());

            if (redirectUrlPath.contains("#") && redirectUrlPath.startsWith("http")) {
                int indext = redirectUrlPath.indexOf("#");
                String tempRedirectUrl = redirectUrlPath.substring(indext + 1);

                if (params.length() > 1 && (params.startsWith("?") || params.startsWith(":"))) {
                    if (tempRedirectUrl.contains(":")) {
                        params = "&" + params.substring(1);
                    } else {
                        params = ":" + params.substring(1);
                    }
                }
            } else {
                if (params.length() > 1 && (params.startsWith(":") || params.startsWith("?"))) {
                    if (redirectUrlPath.contains("?")) {
                        params = "&" + params.substring(1);
                    } else {
                        params = "?" + params.substring(1);
                    }
                }
            }

            url = redirectUrlPath + params;
            info = UrlDecoder.decodeUrl(url);
            logger.debug("redirect url '%s' to '%s'", oldUrl, url);
        }

        info.callback = callback;

        if (navigatorListener != null) {
            if (!navigatorListener.shouldForwardTo(url, info)) {
                logger.debug("should not forward to '%s' according to navigatorListener: %s", url, navigatorListener.getClass());
                return;
            }
        }

        if (isJumpEnable(info)) {
            logger.debug("try jump to '%s'", url);
            jump(url, callback, contextParams);
            return;
        }

        info.pageContextParams = contextParams;

        if (from instanceof GAPageAware) {
            info.prePageUrl = ((GAPageAware) from).getPageUrl();
        }

        info.pagePos = pageStack.size() + 1;// 页面的前进净深度
        info.prePos = pageStack.size();// 上页面的前进净深度

        // The new page inherits the replaced page's depth: if that page had pagePos 3 and prePos
        // 2, so does the new one.
        if (from != null && from instanceof GAPageAware) {
            info.prePos = ((GAPageAware) from).getPrepos();// 上页面的前进净深度
            info.pagePos = ((GAPageAware) from).getPagePos();// 页面的前进净深度
        }

        // Unlike forward, the replace target is set without needing a replace=true flag.
        if (pageStack != null && pageStack.size() > 0) {
            replacePageHolder = pageHolder;
        }
        info.pageContextParams = contextParams;

        PageHolder pageHolderTo = resolvePage(info, callback);

        if (pageHolderTo == null || pageHolderTo.pageInstance == null) {
            logger.error("can not resolve page for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        View to = pageHolderTo.pageInstance;

        // Sets the context parameters on the page a second time, after prepareNewPage.
        if (to != null && to instanceof GAPageAware) {
            ((GAPageAware) to).setPageContextsParams(contextParams);
        }
        GAPageAnimate animate;
        try {
            animate = resolveAnimation(info, true);
        } catch (Throwable e) {
            logger.error("can not resolve animation for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        // The new holder sits above the replaced one until the removal below or in the completion
        // callback.
        pageStack.add(pageHolderTo);

        if (from != null && from instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) from).onPageWillForwardFromMe();
            ((GAPageLifeCircle) from).onPageWillBeHidden();
        }

        //加载
        if (to != null && to instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) to).onPageWillForwardToMe();
            ((GAPageLifeCircle) to).onPageWillBeShown();
        }

        if (navigatorListener != null && to instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) to).getPageUrl());
        }

        // Immediate swap; the old holder leaves the stack and its flow anchor role moves down, as
        // in forward's replace branch.
        if (from == null || to == null || animate == null) {
            removeAllViews();
            addPageToTree(to);

            if (replacePageHolder != null) {
                putToCache(replacePageHolder.pageInstance);
                if (pageFlowStack.contains(replacePageHolder)) {
                    int removeIndex = pageStack.indexOf(replacePageHolder);
                    if (removeIndex >= 1) {
                        PageHolder beforRemovePageHolder = pageStack.get(removeIndex - 1);
                        if (!pageFlowStack.contains(beforRemovePageHolder)) {
                            pageFlowStack.add(beforRemovePageHolder);
                        }
                    }

                    pageFlowStack.remove(replacePageHolder);
                }

                pageStack.remove(replacePageHolder);
            }

            if (from != null && from instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) from).onPageDidForwardFromMe();
                ((GAPageLifeCircle) from).onPageDidHidden();
            }

            //加载
            if (to != null && to instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) to).onPageDidForwardToMe();
                ((GAPageLifeCircle) to).onPageDidLoad();
                ((GAPageLifeCircle) to).onPageDidShown();
            }

            if (navigatorListener != null && to instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) to).getPageUrl());
            }
            return;
        } else {
            // Always replace mode, so the completion callback removes replacePageHolder.
            this.pageAnimationForward = pageAnimationForwardConstant.replace;
            this.pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = from;
            }
            pageAnimationTo = to;
            interceptTouch = true;
            performPageAnimation(true);
        }
    }

    /**
     * 页面返回
     */
    public void backward() {
        // Goes back one page with no return parameters.
        backward(null);
    }

    /**
     * Goes back one page, passing param to the leaving page's callback.
     */
    public void backward(String param) {
        backward(param, null);
    }

    /**
     * 页面返回
     *
     * @param param url xml方式的参数，返回的数据在这里回传给页面
     */
    public void backward(final String param, final Map<String, Object> contextParams) {

        // Calls off the main thread are posted and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    backwardOnMainThread(param, contextParams);
                }
            });
        } else {
            backwardOnMainThread(param, contextParams);
        }
    }

    /**
     * One step back: from the top holder to the one directly beneath it.
     */
    private void backwardOnMainThread(String param, Map<String, Object> contextParams) {

        //停止动画
        cancelCurrentAnimation();

        PageHolder from = getTopPageHolder();
        PageHolder to = getTopPageHolder(1);

        backwardFromTo(from, to, param, contextParams);
    }

    /**
     * Shared by backward, backward(count) and popFlow. Every holder above toHolder leaves the
     * stack, at once on the non-animated path or in the completion callback.
     */
    private void backwardFromTo(PageHolder fromHolder, PageHolder toHolder, String param, Map<String, Object> contextParams) {

        logger.debug("backwardFromTo");

        // Returns without change when there is nothing to go back to, such as a stack with one
        // page.
        if (toHolder == null) {
            logger.error("can not backward anymore");
            return;
        }

        //解析backward时传递的参数
        UrlInfo info = UrlDecoder.decodeParams(param);

        String replaceStateUrl = null;
        boolean hasReplaced = false;
        // A target page can ask to be rebuilt from another URL when it is returned to;
        // prepareNewPage sets this from its "replaceStateUrl" parameter.
        if (toHolder.pageInstance instanceof GAPageAware) {
            replaceStateUrl = ((GAPageAware) toHolder.pageInstance).getReplaceStateUrl();
        }

        if (!TextUtils.isEmpty(replaceStateUrl)) {
            if (gaPageRedirect != null) {
                replaceStateUrl = gaPageRedirect.pageRedirectForUrl(replaceStateUrl, contextParams);
            }
            if (TextUtils.isEmpty(replaceStateUrl)) {
                return;
            }
            // info now comes from replaceStateUrl, so the return values and animate key from param
            // are no longer used for the callback or the animation.
            info = UrlDecoder.decodeUrl(replaceStateUrl);

            if (info == null) {
                info = new UrlInfo();
            }

            // The rebuilt page keeps the depth of the page it stands in for.
            info.pagePos = toHolder.pagePos;
            PageHolder newTo = resolvePage(info, toHolder.pageCallback);

            if (newTo == null || newTo.pageInstance == null) {
                logger.error("can not resolve page for url '%s'", info.url);
                if (navigatorListener != null) {
                    navigatorListener.canNotForward(info.url);
                }
                return;
            }

            // The rebuilt holder takes the old holder's index and the old one loses any anchor
            // role. The old page is not passed to putToCache here.
            int oldIndex = pageStack.indexOf(toHolder);
            if (pageFlowStack.contains(toHolder)) {
                pageFlowStack.remove(toHolder);
            }
            pageStack.remove(oldIndex);
            pageStack.add(oldIndex, newTo);
            toHolder = newTo;
            hasReplaced = true;
        }
        toHolder.pageContextsParams = contextParams;
        if (toHolder.pageInstance instanceof GAPageAware) {
            ((GAPageAware) toHolder.pageInstance).setPageContextsParams(contextParams);
        }
        // The target learns which page it came back from and at what depth.
        toHolder.setPrePos(fromHolder.pagePos);
        toHolder.setPrePageUrl(fromHolder.pageUrl);

        View from = fromHolder.pageInstance;
        View to = toHolder.pageInstance;

        GAPageAnimate animate;
        try {
            animate = resolveAnimation(info, false);
        } catch (Throwable e) {
            logger.error("can not resolve animation for backward");
            if (navigatorListener != null) {
                navigatorListener.canNotForward(info.url);
            }
            return;
        }

        // The leaving page's callback, set by whoever opened it, only fires when the return param
        // decoded to at least one value.
        if (from != null && fromHolder.pageCallback != null && info != null && info.params != null && info.params.size() > 0) {
            fromHolder.pageCallback.callback(info.params);
        }

        if (from != null && from instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) from).onPageWillBeHidden();
            ((GAPageLifeCircle) from).onPageWillBackwardFromMe();
        }

        if (to != null && to instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) to).onPageWillBeShown();
            // A rebuilt target is new to the user, so it also gets the forward-arrival callbacks.
            if (hasReplaced) {
                ((GAPageLifeCircle) to).onPageWillForwardToMe();
            }
            ((GAPageLifeCircle) to).onPageWillBackwardToMe();
        }

        if (navigatorListener != null && to instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) to).getPageUrl());
        }

        // Immediate swap; the stack is popped after the callbacks and the listener notice.
        if (from == null || to == null || animate == null) {
            removeAllViews();
            addPageToTree(toHolder.pageInstance);

            if (from != null && from instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) from).onPageDidHidden();
                ((GAPageLifeCircle) from).onPageDidBackwardFromMe();
                if (hasReplaced) {
                    ((GAPageLifeCircle) to).onPageDidLoad();
                }
            }

            if (to != null && to instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) to).onPageDidShown();
                ((GAPageLifeCircle) to).onPageDidBackwardToMe();
                ((GAPageLifeCircle) to).pageReload();
            }

            if (navigatorListener != null && to instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) to).getPageUrl());
            }

            // Pops by identity down to the target, caching or destroying every page above it.
            popPageFromStackTo(toHolder.pageInstance);
        } else {
            // Popping waits for the completion callback; firstIn is hasReplaced, so only a rebuilt
            // page gets onPageDidLoad.
            this.pageAnimationForward = pageAnimationForwardConstant.back;
            this.pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = from;
            }
            pageAnimationTo = to;
            interceptTouch = true;

            performPageAnimation(hasReplaced);
        }
    }

    /**
     * Sends decoded values to the top page's callback without navigating or changing any stack.
     */
    public void callback(String param) {

        PageHolder topPage = getTopPageHolder();
        if (topPage.pageCallback != null) {
            UrlInfo info = UrlDecoder.decodeParams(param);
            topPage.pageCallback.callback(info.params);
        }

    }

    /**
     * 页面返回
     */
    public void backward(final int count, final String param) {
        backward(count, param, null);
    }

    /**
     * Goes back count pages; calls off the main thread are posted and return at once.
     */
    public void backward(final int count, final String param, final Map<String, Object> contextParams) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    backwardOnMainThread(count, param, contextParams);
                }
            });
        } else {
            backwardOnMainThread(count, param, contextParams);
        }
    }

    /**
     * Example: with stack [A,B,C,D] and count 2 the target is B, and C and D leave the stack. A
     * count larger than the stack depth finds no target and does nothing; zero or a negative count
     * also does nothing.
     */
    public void backwardOnMainThread(final int count, final String param, final Map<String, Object> contextParams) {
        if (count <= 0) {
            return;
        }

        PageHolder from = getTopPageHolder();
        PageHolder to = getTopPageHolder(count);

        if (to == null) {
            logger.debug("Navigator can not backward due to empty page stack");
            return;
        }

        logger.debug("Navigator will backward with return param :" + param);
        backwardFromTo(from, to, param, contextParams);
    }

    /*****************************************************************************************
     *
     * 页面流操作实现
     */
    public View getTopFlowPage(int deep) {
        // Returns null when fewer than deep+1 anchors exist.
        PageHolder holder = getTopFlowPageHolder(deep);
        if (holder == null) {
            return null;
        }

        return holder.pageInstance;
    }

    /**
     * deep 0 is the most recently marked anchor.
     */
    public PageHolder getTopFlowPageHolder(int deep) {
        if (pageFlowStack.size() < deep + 1) {
            return null;
        }

        return pageFlowStack.get(pageFlowStack.size() - deep - 1);
    }

    /**
     * Marks the current top page as a flow anchor; calls off the main thread are posted and return
     * at once.
     */
    public void pushFlow() {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    pushFlowMainThread();
                }
            });
        } else {
            pushFlowMainThread();
        }
    }

    private void pushFlowMainThread() {
        logger.debug("pushFlow");

        PageHolder topPage = getTopPageHolder(0);
        if (topPage == null) {
            return;
        }

        // An already-marked page is not added twice, so each holder appears at most once.
        if (!pageFlowStack.contains(topPage)) {
            pageFlowStack.add(topPage);
        }
    }

    /**
     * Returns to the most recent flow anchor.
     */
    public void popFlow(String param) {
        popFlow(param, null);
    }

    public void popFlow(final String param, final Map<String, Object> contextParams) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    popFlowOnMainThread(param, contextParams);
                }
            });
        } else {
            popFlowOnMainThread(param, contextParams);
        }
    }

    /**
     * The target is the latest anchor; with no anchor, backwardFromTo sees a null target and does
     * nothing.
     */
    private void popFlowOnMainThread(String param, Map<String, Object> contextParams) {

        //停止动画
        cancelCurrentAnimation();

        PageHolder from = getTopPageHolder();
        PageHolder to = getTopFlowPageHolder(0);

        backwardFromTo(from, to, param, contextParams);
    }

    //清空栈结果后重新push forward or backward
    public void goWithClearPush(final String extraMethod) {
        goWithClearPush(extraMethod, null, null, null);
    }

    public void goWithClearPush(final String extraMethod, final Map<String, Object> contextParams) {
        goWithClearPush(extraMethod, null, contextParams, null);
    }

    public void goWithClearPush(final String extraMethod, final String url) {
        goWithClearPush(extraMethod, url, null, null);
    }

    public void goWithClearPush(final String extraMethod, final String url, final Map<String, Object> contextParams) {
        goWithClearPush(extraMethod, url, contextParams, null);
    }

    public void goWithClearPush(final String extraMethod, final String url, final PageCallback callback) {
        goWithClearPush(extraMethod, url, null, callback);
    }

    /**
     * Calls off the main thread are posted and return at once.
     */
    public void goWithClearPush(final String extraMethod, final String url, final Map<String, Object> contextParams, final PageCallback callback) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    goWithClearPushOnMainThread(extraMethod, url, contextParams, callback);
                }
            });
        } else {
            goWithClearPushOnMainThread(extraMethod, url, contextParams, callback);
        }
    }

    /**
     * forward and replace first unwind, without animation, to the latest anchor and then open url
     * from there. backward is a plain popFlow. With no anchor, or an unknown extraMethod, nothing
     * happens.
     */
    private void goWithClearPushOnMainThread(String extraMethod, String url, Map<String, Object> contextParams, PageCallback callback) {

        if ("forward".equals(extraMethod)) {
            PageHolder to = getTopFlowPageHolder(0);
            if (to != null) {
                // Pages above the anchor go to the cache or are destroyed with no lifecycle hide
                // callbacks, and the anchor becomes the top page the next call leaves.
                popPageFromStackTo(to.pageInstance);
                forward(url, callback, contextParams);
            }
        } else if ("backward".equals(extraMethod)) {
            popFlow(null, contextParams);
        } else if ("replace".equals(extraMethod)) {
            PageHolder to = getTopFlowPageHolder(0);
            if (to != null) {
                popPageFromStackTo(to.pageInstance);
                replace(url, callback, contextParams);
            }
        }
    }

    /**
     * Only notifies the top page; no stack or view changes.
     */
    public void rollup() {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    rollupOnMainThread();
                }
            });
        } else {
            rollupOnMainThread();
        }
    }

    private void rollupOnMainThread() {
        View topPage = getTopPage();
        if (topPage != null && topPage instanceof GAPageAware) {
            ((GAPageAware) topPage).onRollup();
        }
    }

    /******************************************************
     *
     *
     * 内部代码实现
     */

    /**
     * 页面解析
     */
    private PageHolder resolvePage(UrlInfo urlInfo, PageCallback callback) {
        Class clazz = null;
        PageHolder pageHolder = null;

        String url = urlInfo.urlOrigin;
        View from = getTopPage();

        if (navigatorListener != null) {
            clazz = navigatorListener.shouldOverridePageClass(url);
        }

        // A protocol and page name are required even when the listener already supplied a class.
        if (TextUtils.isEmpty(urlInfo.protocol) || TextUtils.isEmpty(urlInfo.pageName)) {
            logger.error("error protocol or pageName= null");
            return null;
        }

        if (clazz == null) {
            clazz = pageProtocol.get(urlInfo.protocol.toLowerCase());
        }

        // The "app" check is case-sensitive, while the protocol map lookup is lowercased.
        if (clazz == null && "app".equals(urlInfo.protocol)) {
            clazz = pageRegistry.get(urlInfo.pageName.toLowerCase());
            if (clazz == null) {
                try {
                    // Loaded without static initialization, so a class that fails the type check
                    // below runs none of its static code.
                    Class<?> namedClass = Class.forName(urlInfo.pageName, false, GANavigator.class.getClassLoader());
                    if (!View.class.isAssignableFrom(namedClass) || !GAPageAware.class.isAssignableFrom(namedClass)) {
                        logger.debug("Cannot resolve Page for url:" + url);
                        return null;
                    }
                    clazz = namedClass;
                } catch (ClassNotFoundException e) {
                    logger.debug("Cannot resolve Page for url:" + url);
                    return null;
                }
            }
        }

        if (clazz == null) {
            return pageHolder;
        }

        Throwable thr = null;
        try {
            boolean resuse = true;
            // A cached instance is taken out of the cache and detached from any old parent so it
            // can be added to this container again.
            View page = getResusePageInstance(clazz, url);
            if (page == null) {
                resuse = false;
                // Needs a public constructor taking a Context; otherwise the exception lands in
                // the catch below and null is returned.
                page = (View) clazz.getConstructor(Context.class).newInstance(getContext());
            } else {
                ViewParent parent = page.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(page);
                }
            }
            if (navigatorListener != null) {
                navigatorListener.initPageArguments(from, page);
            }

            int width = getWidth();
            int height = getHeight();

            // Before the container itself is laid out its size is zero, so the display size is
            // used instead.
            if (width <= 0 || height <= 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }

            // The page is measured and laid out at full size before it is attached, so animations
            // see real dimensions.
            page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, width, height);

            // Each URL parameter is written by reflection to the same-named property on the page;
            // empty values and the text "null" are skipped.
            for (Map.Entry<String, String> entry : urlInfo.params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
                    continue;
                }
                boolean ret = GAReflectUtils.setBasicPropertyValue(page, key, value);
                logger.debug("set " + key + "=" + value + " ---->" + ret);
            }

            if (page instanceof GAPageAware) {
                ((GAPageAware) page).setNavigator(this);
            }

            // prepareNewPage casts to GAPageAware; a page class that does not implement it throws
            // here and ends in the catch, returning null.
            pageHolder = prepareNewPage(page, urlInfo, callback);

            // Only freshly built pages get onPageInit; reused pages skip it.
            if (!resuse && page instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) page).onPageInit();
            }

            return pageHolder;

        } catch (Throwable e) {
            thr = e;
        }

        //打印异常日志
        thr.printStackTrace();
        // The cause is printed as well, since reflective construction wraps the page constructor's
        // own exception.
        Throwable t = thr.getCause();
        if (t != null) {
            t.printStackTrace();
        }

        logger.debug("init page failed due to expection for url:" + url);
        return null;
    }

    /**
     * Copies the decoded URL data both onto a new holder and onto the page, so stack code and page
     * code see the same values.
     */
    private PageHolder prepareNewPage(View page, UrlInfo info, PageCallback callback) {

        logger.debug("prepare page : %s", page == null ? null : page.getClass());

        PageHolder holder = new PageHolder();
        holder.pageInstance = page;
        holder.pageUrl = info.url;
        holder.pageCallback = callback;
        holder.pageParams = info.params;
        holder.frameworkParams = info.frameworkParams;
        holder.pageContextsParams = info.pageContextParams;
        holder.prePos = info.prePos;// 上页面的前进净深度
        holder.prePageUrl = info.prePageUrl;
        holder.pagePos = info.pagePos;// 页面的前进净深度

        ((GAPageAware) page).setPageUrl(info.url);
        ((GAPageAware) page).setPageName(info.pageName);
        ((GAPageAware) page).setPageParams(info.params);
        ((GAPageAware) page).setFrameworkParams(info.frameworkParams);
        ((GAPageAware) page).setPageContextsParams(info.pageContextParams);
        ((GAPageAware) page).setPageCallback(callback);
        ((GAPageAware) page).setPrePageUrl(info.prePageUrl);
        ((GAPageAware) page).setPagePos(info.pagePos);
        ((GAPageAware) page).setPrepos(info.prePos);

        // Only touched when params is non-empty, so a reused page opened without parameters keeps
        // its earlier replaceStateUrl.
        if (info.params != null && info.params.size() > 0) {
            String replaceStateUrl = info.params.get("replaceStateUrl");
            if (replaceStateUrl != null) {
                ((GAPageAware) page).setReplaceStateUrl(replaceStateUrl);
            } else {
                ((GAPageAware) page).setReplaceStateUrl(null);
            }
        }

        return holder;
    }

    /**
     * 页面动画解析
     */
    private GAPageAnimate resolveAnimation(UrlInfo info, boolean forward) {
        String animateRegistKey = null;

        if (info != null) {
            // Reads frameworkParams directly, so it relies on the decoder always giving a map.
            animateRegistKey = info.frameworkParams.get("animate");
        }

        if (animateRegistKey == null) {
            if (forward) {
                animateRegistKey = "pushleft";
            } else {
                animateRegistKey = "popright";
            }
        }

        logger.debug("animateKey is:" + animateRegistKey);

        if ("null".equals(animateRegistKey)) {
            return null;
        }

        Class<? extends GAPageAnimate> animateClass = pageAnimationRegistry.get(animateRegistKey);
        try {
            return animateClass.newInstance();
        } catch (Throwable e) {
            throw new RuntimeException("Can not resolve animation for key:" + animateRegistKey);
        }
    }

    /**
     * True from the start of a transition until its completion callback, the same flag that blocks
     * touches.
     */
    public boolean isPageAnimating() {
        return interceptTouch;
    }

    /**
     * 是否是页面跳转.
     * 这种方式打开的页面，在打开后会关闭所有的已打开页面，并过栈中所有页面替换为当前打开的页面
     * 例如 A->B->C->jump to D  最终的页面栈为  D
     */
    private boolean isJumpEnable(UrlInfo info) {
        if (info != null) {
            // Only the exact lowercase text "true" counts.
            String value = info.frameworkParams.get("jump");
            if (value != null && "true".equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否替换当前栈顶页面
     */
    private boolean isReplaceEnable(UrlInfo info) {
        if (info != null) {
            // Only the exact lowercase text "true" counts.
            String value = info.frameworkParams.get("replace");
            if (value != null && "true".equals(value)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 是否出栈，即先回退到页面流栈顶页面，再打开新页面
     */
    private boolean isPopEnable(UrlInfo info) {
        if (info != null) {
            // Only the exact lowercase text "true" counts.
            String value = info.frameworkParams.get("pop");
            if (value != null && "true".equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否进栈，即把当前页面压入页面流栈后再打开新页面
     */
    private boolean isPushEnable(UrlInfo info) {
        if (info != null) {
            // Only the exact lowercase text "true" counts.
            String value = info.frameworkParams.get("push");
            if (value != null && "true".equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the page for url and then clears every other page from both stacks. No redirect or
     * listener check is repeated here.
     */
    private void jump(String url, PageCallback callback, Map<String, Object> contextParams) {
        //停止动画
        cancelCurrentAnimation();

        UrlInfo info = UrlDecoder.decodeUrl(url);

        View from = getTopPage();

        GAPageAnimate animate;
        try {
            animate = resolveAnimation(info, true);
        } catch (Throwable e) {
            logger.error("can not resolve animation for jump url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }
        info.pageContextParams = contextParams;

        PageHolder pageHolder = resolvePage(info, callback);

        if (pageHolder == null || pageHolder.pageInstance == null) {
            logger.error("can not resolve page for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }
        // Depth is set from the stack as it is now, before clearing: with three pages, pagePos 4
        // and prePos 3.
        pageHolder.pagePos = pageStack.size() + 1;
        pageHolder.prePos = pageStack.size();
        if (pageHolder.pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageHolder.pageInstance).setPagePos(pageStack.size() + 1);
            ((GAPageAware) pageHolder.pageInstance).setPrepos(pageStack.size());
        }

        View to = pageHolder.pageInstance;

        pageStack.add(pageHolder);

        if (from != null && from instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) from).onPageWillForwardFromMe();
            ((GAPageLifeCircle) from).onPageWillBeHidden();
        }

        //加载
        if (to != null && to instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) to).onPageWillForwardToMe();
            ((GAPageLifeCircle) to).onPageWillBeShown();
        }

        if (navigatorListener != null && to instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) to).getPageUrl());
        }

        if (from == null || to == null || animate == null) {
            removeAllViews();
            addPageToTree(to);

            if (from != null && from instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) from).onPageDidForwardFromMe();
                ((GAPageLifeCircle) from).onPageDidHidden();
            }
            // Runs after the leaving page's "did" callbacks, so the stack ends as just the new
            // page.
            clearPageStacks(pageHolder.pageInstance);

            //加载
            if (to != null && to instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) to).onPageDidForwardToMe();
                ((GAPageLifeCircle) to).onPageDidLoad();
                ((GAPageLifeCircle) to).onPageDidShown();
            }

            if (navigatorListener != null && to instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) to).getPageUrl());
            }

            return;
        } else {
            this.pageAnimationForward = pageAnimationForwardConstant.jump;
            this.pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = from;
            }
            pageAnimationTo = to;
            interceptTouch = true;

            performPageAnimation(true);
        }
    }

    /****************************
     * 内部数据定义
     */
    interface pageAnimationForwardConstant {
        /**
         * forward, replace and jump share the forward-style z-order and callbacks; only back takes
         * the reverse path.
         */
        int forward = 0;
        int back = 1;

        int jump = 2;
        int replace = 3;
    }

    /*****************************************************************************************
     *
     * 父类生命周期处理
     */
    private void removePageFromTree(View page) {
        // Removes only from this container; stacks and cache are left alone.
        removeView(page);
    }

    private void addPageToTree(View page) {
        if (page == null) {
            return;
        }
        // A page that already has a parent is only raised to the top of that parent; otherwise it
        // is added filling the container.
        ViewGroup parent = (ViewGroup) page.getParent();
        if (parent != null) {
            page.bringToFront();
        } else {
            addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after every frame, so a pending transition starts on the next draw if it has not
        // started yet. With none pending it does nothing, and firstIn false keeps onPageDidLoad
        // off.
        performPageAnimation(false);
    }

    //防止多核操作 增加锁 防止同步
    private synchronized void performPageAnimation(final boolean firstIn) {
        // The pending animation is consumed below, so each transition starts once.
        if (pageAnimation != null) {
            interceptTouch = true;

            // Snapshot of the current children, taken before the two pages are added, so the
            // completion callback can remove everything except the arriving page.
            final List<View> childs = new ArrayList<View>();
            for (int i = 0; i < getChildCount(); i++) {
                childs.add(getChildAt(i));
            }

            // Add order sets z-order: on forward-style moves the arriving page is drawn on top; on
            // back the leaving page stays on top while it animates out.
            if (pageAnimationForward == pageAnimationForwardConstant.forward || pageAnimationForward == pageAnimationForwardConstant.replace || pageAnimationForward == pageAnimationForwardConstant.jump) {
                addPageToTree(pageAnimationFrom);
                addPageToTree(pageAnimationTo);
            } else {
                addPageToTree(pageAnimationTo);
                addPageToTree(pageAnimationFrom);
            }
            // The completion runnable finishes the navigation: it unblocks touches, detaches old
            // views, fires the "did" callbacks and does the deferred stack work.
            pageAnimation.animate(pageAnimationFrom, pageAnimationTo, new Runnable() {
                @Override
                public void run() {

                    interceptTouch = false;
                    //移除旧的页面
                    for (View v : childs) {
                        removeView(v);
                    }

                    // The leaving page is detached even if it was added after the snapshot, unless
                    // it is the same view as the arriving one.
                    if (pageAnimationTo != pageAnimationFrom) {
                        removePageFromTree(pageAnimationFrom);
                    }

                    if (pageAnimationTo != null && pageAnimationTo instanceof GAPageLifeCircle) {
                        if (pageAnimationForward == pageAnimationForwardConstant.forward || pageAnimationForward == pageAnimationForwardConstant.replace
                                || pageAnimationForward == pageAnimationForwardConstant.jump) {
                            ((GAPageLifeCircle) pageAnimationTo).onPageDidForwardToMe();
                        } else {
                            ((GAPageLifeCircle) pageAnimationTo).onPageDidBackwardToMe();

                        }
                        // onPageDidLoad only when the caller asked for it: new pages on forward,
                        // or rebuilt pages on back.
                        if (firstIn) {
                            ((GAPageLifeCircle) pageAnimationTo).onPageDidLoad();
                        }
                        ((GAPageLifeCircle) pageAnimationTo).onPageDidShown();
                    }

                    if (pageAnimationFrom != null && pageAnimationFrom instanceof GAPageLifeCircle) {
                        if (pageAnimationForward == pageAnimationForwardConstant.forward || pageAnimationForward == pageAnimationForwardConstant.replace
                                || pageAnimationForward == pageAnimationForwardConstant.jump) {
                            ((GAPageLifeCircle) pageAnimationFrom).onPageDidForwardFromMe();
                        } else {
                            ((GAPageLifeCircle) pageAnimationFrom).onPageDidBackwardFromMe();
                        }
                        ((GAPageLifeCircle) pageAnimationFrom).onPageDidHidden();

                        if (pageAnimationForward == pageAnimationForwardConstant.jump) {
                            clearPageStacks(pageAnimationTo);
                        }
                    }

                    if (navigatorListener != null && pageAnimationTo != null && pageAnimationTo instanceof GAPageAware) {
                        navigatorListener.onPageDidChangedTo(((GAPageAware) pageAnimationTo).getPageUrl());
                    }

                    // Back pops the stack only now, after the listener has heard of the change.
                    if (pageAnimationForward == pageAnimationForwardConstant.back) {
                        popPageFromStackTo(pageAnimationTo);
                    }
                    if (pageAnimationTo != null && pageAnimationTo instanceof GAPageLifeCircle && pageAnimationForward == pageAnimationForwardConstant.back) {
                        ((GAPageLifeCircle) pageAnimationTo).pageReload();
                    }

                    // Same cleanup as the immediate path: cache or destroy the replaced page and
                    // move its anchor role to the page below.
                    if (pageAnimationForward == pageAnimationForwardConstant.replace) {
                        if (replacePageHolder != null) {
                            putToCache(replacePageHolder.pageInstance);
                            if (pageFlowStack.contains(replacePageHolder)) {
                                int removeIndex = pageStack.indexOf(replacePageHolder);
                                if (removeIndex >= 1) {
                                    PageHolder beforRemovePageHolder = pageStack.get(removeIndex - 1);
                                    if (!pageFlowStack.contains(beforRemovePageHolder)) {
                                        pageFlowStack.add(beforRemovePageHolder);
                                    }
                                }

                                pageFlowStack.remove(replacePageHolder);
                            }
                            pageStack.remove(replacePageHolder);
                        }

                        replacePageHolder = null;
                    }

                    // Cleared so the next navigation records its own leaving page.
                    pageAnimationFrom = null;
                    pageAnimationTo = null;
                    pageAnimationRunning = null;

                    logger.debug("FINISH PAGE ANIMATION");
                }
            });
            // Kept so cancelCurrentAnimation can stop it if a new request arrives mid-transition.
            pageAnimationRunning = pageAnimation;
            pageAnimation = null;
        }
    }

    private void cancelCurrentAnimation() {
        if (pageAnimationRunning != null) {
            // Nulled right after cancel so a repeat call does nothing.
            pageAnimationRunning.cancel();
            pageAnimationRunning = null;
        }
    }

    public void clearStackFromTopToPage(Class page) {
        // Every page above the top-most page of this class is cached or destroyed, and the match
        // stops being a flow anchor. With no page of this class the stack ends empty.
        while (pageStack.size() > 0 && !getTopPage().getClass().equals(page)) {
            // Only the stacks and cache change; views in the container are left as they are.
            PageHolder removed = pageStack.remove(pageStack.size() - 1);
            putToCache(removed.pageInstance);
            // Drops the anchor role whether the removed holder is the latest anchor or lower in
            // the flow stack.
            autoPopFlowIfMatch(removed);
            if (pageFlowStack.contains(removed)) {
                pageFlowStack.remove(removed);
            }
        }

        if (pageStack.size() > 0 && getTopPage().getClass().equals(page)) {
            if (pageFlowStack.contains(getTopPageHolder())) {
                pageFlowStack.remove(getTopPageHolder());
            }
        }
    }

    /**
     * Compares by identity. Example: stack [A,B,C] with target A leaves [A], with B and C cached
     * or destroyed and A no longer an anchor. A target not on the stack empties it.
     */
    private void popPageFromStackTo(View targetPage) {
        while (getTopPage() != targetPage && pageStack.size() > 0) {
            PageHolder removed = pageStack.remove(pageStack.size() - 1);
            putToCache(removed.pageInstance);
            autoPopFlowIfMatch(removed);
            if (pageFlowStack.contains(removed)) {
                pageFlowStack.remove(removed);
            }
        }

        if (getTopPage() == targetPage) {
            if (pageFlowStack.contains(getTopPageHolder())) {
                pageFlowStack.remove(getTopPageHolder());
            }
        }
    }

    /**
     * Removes the anchor only when it is the latest one.
     */
    private void autoPopFlowIfMatch(PageHolder pageHolder) {
        if (pageFlowStack.size() == 0) {
            return;
        }

        PageHolder page = pageFlowStack.get(pageFlowStack.size() - 1);
        if (page == pageHolder) {
            pageFlowStack.remove(pageFlowStack.size() - 1);
        }
    }

    /**
     * A leaving page is cached only when the listener approves its URL; otherwise it gets
     * onPageDestroy.
     */
    private void putToCache(View page) {
        if (navigatorListener != null && page instanceof GAPageAware && navigatorListener.shouldCacheAppPage(((GAPageAware) page).getPageUrl())) {
            pageCache.put(page.getClass(), page);
        } else {
            if (page instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) page).onPageDestroy();
            }
        }
    }

    /**
     * The listener is asked with the URL of the page being opened. A hit is removed from the cache
     * so one instance never sits both in the cache and on the stack.
     */
    private View getResusePageInstance(Class clazz, String url) {
        if (navigatorListener != null && !navigatorListener.shouldCacheAppPage(url)) {
            return null;
        }

        View instance = pageCache.get(clazz);
        if (instance != null) {
            pageCache.remove(clazz);
        }

        return instance;
    }

    /*****************************************************************************************
     *
     * 容器事件处理
     */
    public View getTopPage() {
        return getTopPage(0);
    }

    public View getTopPage(int deep) {
        PageHolder pageHolder = getTopPageHolder(deep);

        if (pageHolder == null) {
            return null;
        }

        return pageHolder.pageInstance;
    }

    public PageHolder getTopPageHolder() {
        return getTopPageHolder(0);
    }

    /**
     * deep counts down from the top: with three pages, deep 0 is index 2 and deep 1 is index 1;
     * deep 3 or more gives null.
     */
    public PageHolder getTopPageHolder(int deep) {

        // Logs the stack size and identity on every lookup, which runs many times per navigation.
        Log.d("Navigator", "getTopPageHolder>>>>" + this + "  " + pageStack.size() + "  pageStack: " + pageStack.hashCode());

        if (pageStack.size() < deep + 1) {
            return null;
        }

        return pageStack.get(pageStack.size() - deep - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // During a transition every touch is taken by the container, so no page receives input
        // until the completion callback clears the flag.
        if (interceptTouch) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /***********************************
     * 页面事件侦听
     */
    public interface NavigatorListener {
        //初始化页面参数
        void initPageArguments(View cur, View page);

        // 判断是否可以进行跳转
        boolean shouldForwardTo(String url, UrlInfo info);

        //决定url与page的对应关系
        Class shouldOverridePageClass(String url);

        //无法分发时进行补救, 如跳转到404
        void canNotForward(String url);

        //决定url对应的实例是否进行缓存重用
        boolean shouldCacheAppPage(String url);

        //页面即将切换
        void onPageWillChangeTo(String url);

        /**
         * Called after the new page is shown, at once or in the animation completion callback. On
         * back it comes before the stack is popped.
         */
        void onPageDidChangedTo(String url);
    }
}
