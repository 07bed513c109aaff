/*
 * Base class for navigable screens. It is an XMLView, so its layouts are inflated during
 * construction, and it stores the routing state a GANavigator assigns through the page interfaces:
 * URL, name, positions, request and framework params, context map and callback. The lifecycle
 * hooks only log the event with the concrete class name, leaving real work to subclasses that
 * override them. The navigation helpers pass calls on to the stored navigator, but only while this
 * page is the navigator's top page. setNavigator must run before any helper is used, since each
 * helper dereferences the field directly.
 */
package com.priberix.gabridge.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAMagicMoveSet;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.protocol.GAPageLifeCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Page extends XMLView implements GAPageAware, GAPageLifeCircle, GAMagicMoveSet{

	protected static GALog logger = new GALog(Page.class);
	protected GANavigator navigator;
	protected String pageUrl;
	protected String pageName;
	protected String prePageUrl;
	protected int pagePos;
	protected int prepos;
	/**
	 * The three maps start empty, but each setter replaces the reference outright, so after a set
	 * they hold whatever the caller passed, including null.
	 */
	protected Map<String, String> pageParams = new HashMap<String, String>();
	protected Map<String, String> frameworkParams = new HashMap<String, String>();
	/**
	 * Public because the RN bridge uses it: PriberixGalleonModule.setContext replaces it with a
	 * converted JS map on the top page, and getContext reads it back.
	 */
	public  Map<String, Object> pageContextsParams = new HashMap<String, Object>();

	protected PageCallback pageCallback = null;
	public String replaceStateUrl;
	public ArrayList<String> urls = new ArrayList<>();

	public Page(Context context) {
		// Layout inflation, tag wiring and onXMLViewLoaded all run inside this super call, before
		// Page's field initializers, so the maps above are still null at that point.
		super(context);
	}

	public Page(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	@Override
	public String getReplaceStateUrl() {
		return replaceStateUrl;
	}

	@Override
	public void setReplaceStateUrl(String replaceStateUrl) {
		this.replaceStateUrl = replaceStateUrl;
	}

	@Override
	public String getPrePageUrl() {
		return prePageUrl;
	}

	@Override
	public void setPrePageUrl(String preRefUrl) {
		this.prePageUrl = preRefUrl;
	}

	@Override
	public int getPrepos() {
		return prepos;
	}

	@Override
	public void setPrepos(int prepos) {
		this.prepos = prepos;
	}

	@Override
	public int getPagePos() {
		return pagePos;
	}

	@Override
	public void setPagePos(int pos) {
		this.pagePos = pos;
	}

	@Override
	public Map<String, Object> getPageContextsParams() {
		return pageContextsParams;
	}

	@Override
	public void setPageContextsParams(Map<String, Object> pageContextsParams) {
		this.pageContextsParams = pageContextsParams;
	}


	@Override
	public GANavigator getNavigator() {
		return this.navigator;
	}

	@Override
	public void setNavigator(GANavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public String getPageUrl() {
		return this.pageUrl;
	}

	@Override
	public void setPageUrl(String url) {
		this.pageUrl = url;
	}

	@Override
	public String getPageName() {
		return this.pageName;
	}

	@Override
	public void setPageName(String pageId) {
		this.pageName = pageId;
	}

	@Override
	public Map<String, String> getPageParams() {
		return this.pageParams;
	}

	@Override
	public void setPageParams(Map<String, String> requestParams) {
		this.pageParams = requestParams;
	}
	
	@Override
	public void setFrameworkParams(Map<String, String> frameworkParams) {
		this.frameworkParams = frameworkParams;
	}

	@Override
	public Map<String, String> getFrameworkParams(){
		return this.frameworkParams;
	}

	@Override
	public PageCallback getPageCallback() {
		return this.pageCallback;
	}

	@Override
	public void setPageCallback(PageCallback pageCallback) {
		this.pageCallback = pageCallback;
	}
	
	/**
	 * Returns null by default; subclasses override it to supply their own set.
	 */
	@Override
	public Map<String, Object> magicMoveSet() {
		return null;
	}
  
	///////////////////////////////////////////////////
	////////////// 页面生命周期回调方法
	/////////////////////////////////////////////////
	private void log(String life) {
		// getClass gives the runtime subclass, so a subclass HomePage logs "onPageDidShown =>
		// HomePage" rather than Page.
		logger.debug(life + " => " + this.getClass().getSimpleName());
	}

	@Override
	public void onPageInit() {
		log("onPageInit");
	}

	@Override
	public void onPageDidLoad() {
		log("onPageDidLoad");
	}

	@Override
	public void onPageWillForwardToMe() {
		log("onPageWillForwardToMe");
	}

	@Override
	public void onPageDidForwardToMe() {
		log("onPageDidForwardToMe");
	}

	@Override
	public void onPageWillForwardFromMe() {
		log("onPageWillForwardFromMe");
	}

	@Override
	public void onPageDidForwardFromMe() {
		log("onPageDidForwardFromMe");
	}

	@Override
	public void pageReload() {

	}

	@Override
	public void onPageWillBackwardToMe() {
		log("onPageWillBackwardToMe");
	}

	@Override
	public void onPageDidBackwardToMe() {
		log("onPageDidBackwardToMe");
	}

	@Override
	public void onPageWillBackwardFromMe() {
		log("onPageWillBackwardFromMe");
	}

	@Override
	public void onPageDidBackwardFromMe() {
		log("onPageDidBackwardFromMe");
	}

	@Override
	public void onPageWillBeShown() {
		log("onPageWillBeShown");
	}

	@Override
	public void onPageDidShown() {
		log("onPageDidShown");
	}

	@Override
	public void onPageWillBeHidden() {
		log("onPageWillBeHidden");
	}

	@Override
	public void onPageDidHidden() {
		log("onPageDidHidden");
	}

	@Override
	public void onPageDestroy() {
		log("onPageDestroy");
	}

	@Override
	public void onRollup() {
		log("onRollup");
	}

	@Override
	public boolean onEnableBackPressed() {
		return true;
	}

	public void anchorBack() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void canNotForwardUrl(String urlStri) {
		
	}
	
	public void backward() {
		backward(null);
	}
	
	public void backward(String params) {
		// Identity check against the navigator's top page: if another page is on top, the call is
		// dropped without notice instead of acting on that page.
		Page topPage = (Page)navigator.getTopPage();
		if(topPage != this){
			return;
		}
		
		navigator.backward(params);
	}
	
	public void forward(String url) {
		forward(url, null);
	}

	/**
	 * The callback goes to the navigator with a null context map, whereas the RN bridge's forward
	 * can pass a context map.
	 */
	public void forward(String url, PageCallback callback) {
		
		Page topPage = (Page)navigator.getTopPage();
		if(topPage != this){
			return;
		}
		
		navigator.forward(url, callback, null);
	}

	public void callback(String params) {
		// Same top-page guard as backward; params reaches navigator.callback unchanged.
		Page topPage = (Page)navigator.getTopPage();
		if(topPage != this){
			return;
		}
		
		navigator.callback(params);
	}
	
	public void pushFlow() {
		// Like the other helpers, this does nothing unless this page is the top page.
		Page topPage = (Page)navigator.getTopPage();
		if(topPage != this){
			return;
		}
		
		navigator.pushFlow();
	}
	
	public void popFlow(String params) {
		Page topPage = (Page)navigator.getTopPage();
		if(topPage != this){
			return;
		}
		
		navigator.popFlow(params);
	}
}
