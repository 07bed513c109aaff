/*
 * Base page on top of the bridge Page class: it allows back presses, gives subclasses empty
 * result, key, resume and pause hooks, and keeps static debug settings that every page shares.
 */
package com.priberix.dmallos.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.priberix.gabridge.page.Page;

public class BasePage extends Page {
    public static String debugName = null;

    public static String localDebugUrl = "";

    //盒柜自提Demo开关
    public static boolean isCabinDemo = false;

    public BasePage(Context context) {
        super(context);
    }

    @Override
    public boolean onEnableBackPressed() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returning false reports the key as not handled; subclasses override this to consume keys.
     */
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    protected boolean isLocalUrlDebug(String key) {
        //debug包有本地服务则允许debug
        return !TextUtils.isEmpty(localDebugUrl) && localDebugUrl.contains(key);
    }

    /**
     * Subclasses see debug mode as on unless they override this.
     */
    protected boolean isDebug() {
        return true;
    }
}
