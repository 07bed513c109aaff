/*
 * Exposed to scripts as galleon.Sys, this class reports app facts as JSON strings. getInfo gives
 * the version name and a fixed platform value, and getStacks lists the page URLs of the
 * navigator's stack in stack order. The version lookup needs the Context that JSEngineHelper sets.
 */
package com.priberix.gabridge.jsengine.jsobject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:PriberixGalleonSysJsBridge
 */

public class PriberixGalleonSysJsBridge {
    public static final String CHANNEL_ID="channelId";

    /**
     * Keys of the JSON object built by getInfo; HashMap does not fix their order in the output.
     */
    public static final String HEADER_PLATFORM = "platform";
    public static final String HEADER_APP_VERSION = "version";

    static GALog logger=new GALog(PriberixGalleonSysJsBridge.class);
    public DMEvaluateScript priberixJscontext;//rhino CONTEXT
    /**
     * Null when JSEngineHelper found no application; getVersionName then returns an empty string.
     */
    public Context mContext;
    /**
     * Description: 获取App信息
     */

    public String getInfo(){
        Map<String,String> infoMap = new HashMap<>();
        infoMap.put(HEADER_APP_VERSION,getVersionName());//版本号
        infoMap.put(HEADER_PLATFORM,"ANDROID");

        String json = new Gson().toJson(infoMap);
        logger.debug(json);
        return json;
    }

    /**
     * Description: 获取页面栈
     */
    public String getStacks(){
        ArrayList<PageHolder> pageStack = GANavigator.getInstance().getPageStack();
        ArrayList<String > realPage =new ArrayList<>();
        // A null stack or null holders are skipped, so the smallest result is [] rather than an
        // error.
        if (pageStack!=null){
            for (PageHolder pageHolder : pageStack) {
                if (pageHolder!=null){
                    realPage.add(pageHolder.pageUrl);
                }
            }
        }
        String json = new Gson().toJson(realPage);

        logger.debug(json);
        return json;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Every failure, including a null mContext, is caught and yields an empty string, so getInfo
     * still returns valid JSON.
     */
    private String getVersionName() {
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            String version = info.versionName;

            logger.debug("版本号："+version);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            logger.debug("获取版本号失败"+e.getMessage());
        } catch (Exception e){
            logger.debug("获取版本号失败"+":"+e.getMessage());
        }
        return "";
    }

}
