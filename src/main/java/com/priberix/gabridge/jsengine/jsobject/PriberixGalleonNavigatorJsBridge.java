/*
 * Exposed to scripts as galleon.Navigator, this class turns script calls into GANavigator
 * operations. Each method that takes a context string parses that JSON into a parameter map before
 * delegating.
 */
package com.priberix.gabridge.jsengine.jsobject;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;

import java.util.Map;

/**
 * Description:PriberixGalleonNavigatorJsBridge
 */

public class PriberixGalleonNavigatorJsBridge {
    /**
     * Set to the shared engine by JSEngineHelper; no method here reads it.
     */
    public DMEvaluateScript priberixJscontext;//rhino CONTEXT
    GALog logger=new GALog(PriberixGalleonNavigatorJsBridge.class);
    /**
     * Description: 页面前进
     * @param pageUrl
     * @param context
     */
    public void forward(String pageUrl,String context){
        Map<String,Object> param= GAStringUtils.jsonStrToMap(context);
        GANavigator.getInstance().forward(pageUrl,param);
    }

    /**
     * Description: 页面回退
     * @param delta
     */
    public void backward(int delta,String data,String context){
        // delta is passed through unchanged, so GANavigator decides how many pages it goes back.
        Map<String,Object> param= GAStringUtils.jsonStrToMap(context);
        GANavigator.getInstance().backward(delta,data,param);
    }

    public void replace(String pageUrl,String context){
        logger.debug(pageUrl);
        Map<String,Object> param= GAStringUtils.jsonStrToMap(context);
        // Passes null as the data argument, whereas backward and popFlow pass their data string
        // through.
        GANavigator.getInstance().replace(pageUrl,null,param);
    }

    public void pushFlow(){
        GANavigator.getInstance().pushFlow();
    }

    public void popFlow(String data,String context){
        Map<String,Object> param= GAStringUtils.jsonStrToMap(context);
        GANavigator.getInstance().popFlow(data,param);
    }

    /**
     * Description: 替换路由
     * @param pageUrl
     */
    public void replaceState(String pageUrl){
        // Stores the URL on the top page instead of navigating. The cast requires the top page to
        // be a Page.
        Page page = (Page) GANavigator.getInstance().getTopPage();
        page.setReplaceStateUrl(pageUrl);
    }

    /**
     * Description: 设置Context
     * @param context
     */
    public void setContext(String context){

    }

    /**
     * Description: 获取Context
     */
    public String getContext(){
        return "";
    }
}
