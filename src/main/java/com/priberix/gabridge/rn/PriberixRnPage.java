/*
 * Hosts a React Native screen inside a navigator Page. When the page is about to be shown,
 * pageName is split into a bundle path and a module name. A ReactInstanceManager is then built to
 * load that bundle from the app's local RN directory if the file exists there, or from assets
 * otherwise. The named module is started in mReactRootView. The page's navigator is handed
 * statically to PriberixGalleonModule first. An extra ReactPackage may come from the page context
 * params. The menu key opens the dev options once a manager exists.
 */
package com.priberix.gabridge.rn;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.ResourcePath;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.util.Map;

public class PriberixRnPage extends Page implements DefaultHardwareBackBtnHandler {

    /**
     * Lower-cased simple class name, so log lines are tagged "priberixrnpage".
     */
    private static final String TAG = PriberixRnPage.class.getSimpleName().toLowerCase();

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Stays "" until a pageName containing ".jsbundle" has been parsed.
     */
    private String moduleName = "";

    public PriberixRnPage(Context context) {
        super(context);
    }

    @Override
    public void loadView() {
        super.loadView();
    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();
        Log.e(TAG, pageName + "");

        // Done before the React app starts so the static navigator is already in place when the
        // bundle begins running.
        PriberixGalleonModule.setNavigator(navigator);

        if (!TextUtils.isEmpty(pageName)) {
            // Worked example: pageName "rn/home/main.jsbundle/Home" splits into [rn, home,
            // main.jsbundle, Home]. That gives bundleName "main.jsbundle", bundlePath
            // "rn/home/main.jsbundle" and, after the ".jsbundle/" cut below, moduleName "Home". A
            // pageName without ".jsbundle" starts nothing.
            int indexBundle = pageName.indexOf(".jsbundle");
            if (indexBundle != -1) {
                String[] pageNames = pageName.split("/");
                moduleName = pageNames[pageNames.length - 1];
                String bundleName = pageNames[pageNames.length - 2];
                String bundlePath = pageName.substring(0, indexBundle + ".jsbundle".length());
                moduleName = pageName.substring(indexBundle + ".jsbundle".length() + 1);
                Log.e(TAG, moduleName + "");

                ReactInstanceManagerBuilder builder;
                // The RN directory path and bundlePath are joined with no separator added, so
                // their slashes must already line up.
                if (new File(ResourcePath.getRnDirPath(getContext()) + bundlePath).exists()) { // bundle in the local RN directory
                    // Downloaded bundle: loads the JS from the file path. Developer support is
                    // off, so no packager connection is used, and the instance starts in RESUMED
                    // state.
                    builder = ReactInstanceManager.builder()
                            .setApplication((Application) getContext().getApplicationContext())
                            .setBundleAssetName(bundleName)
                            .setJSBundleFile(ResourcePath.getRnDirPath(getContext()) + bundlePath)
                            .addPackage(new MainReactPackage())
                            .addPackage(new PriberixReactPackage())
                            .setUseDeveloperSupport(false)
                            .setInitialLifecycleState(LifecycleState.RESUMED);
                } else { // bundle from assets
                    // Fallback: no local file, so the bundle is read from the APK assets under
                    // bundleName, for example "main.jsbundle".
                    builder = ReactInstanceManager.builder()
                            .setApplication((Application) getContext().getApplicationContext())
                            .setBundleAssetName(bundleName)
                            .setJSMainModuleName("index.android")
                            .addPackage(new MainReactPackage())
                            .addPackage(new PriberixReactPackage())
                            .setUseDeveloperSupport(false)
                            .setInitialLifecycleState(LifecycleState.RESUMED);
                }
                // An optional extra ReactPackage can be passed under the "rnpackage" context
                // param. Any other object type under that key fails the cast with
                // ClassCastException.
                if (pageContextsParams != null) {
                    if (pageContextsParams.get("rnpackage") != null) {
                        mReactInstanceManager = builder.addPackage((ReactPackage) pageContextsParams.get("rnpackage")).build();
                    } else {
                        mReactInstanceManager = builder.build();
                    }
                } else {
                    mReactInstanceManager = builder.build();
                }

                // moduleName must match the name the bundle registers with AppRegistry, or React
                // Native cannot find the component to render.
                mReactRootView.startReactApplication(mReactInstanceManager, moduleName, null);
            }
        }
    }

    /**
     * Hands the step string and params straight to the page's navigator.
     */
    @ReactMethod
    public void backward(String step, Map<String, Object> param) {
        navigator.backward(step, param);
    }

    /**
     * React Native calls this when JavaScript does not consume a hardware back press; it is empty,
     * so nothing further happens.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
    }

    /**
     * The menu key opens the React Native dev options dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until onPageWillForwardToMe has built a manager, the key falls through to the Page's
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void pageReload() {
        super.pageReload();
    }
}
