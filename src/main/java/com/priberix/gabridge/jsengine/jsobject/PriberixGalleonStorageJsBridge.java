/*
 * Exposed to scripts as galleon.Storage, this class lets the pixie script set, read and remove
 * string values by key in the shared GAStorage store. It logs each key and value at debug level.
 */
package com.priberix.gabridge.jsengine.jsobject;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;

/**
 * Description:PriberixGalleonStorageJsBridge
 */

public class PriberixGalleonStorageJsBridge {
    /**
     * Assigned by JSEngineHelper; none of these methods read it.
     */
    public DMEvaluateScript priberixJscontext;//rhino CONTEXT
    GALog mLogger=new GALog(PriberixGalleonStorageJsBridge.class);
    /**
     * Description: 存储
     * @param key
     * @param value
     */
    public void set(String key,String value){
        mLogger.debug("set key = "+key+",value = "+value);
        GAStorage.getInstance().set(key,value);
    }

    /**
     * Description: 获取
     * @param key
     */
    public String get(String key){
        String result = GAStorage.getInstance().get(key);
        mLogger.debug("get key = "+key+",value = "+result);
        return result;
    }

    /**
     * Description: 删除
     * @param key
     */
    public void remove(String key){
        mLogger.debug("remove key = "+key);
        GAStorage.getInstance().remove(key);
    }
}
