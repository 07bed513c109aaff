/**
 * Stand-in for React Native's ReactInstanceManager. No JS engine runs and no bundle is loaded: it
 * only keeps what the builder was given and creates the native modules of its packages on request.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {

    private final Application application;
    private final String bundleAssetName;
    private final String jsBundleFile;
    private final String jsMainModuleName;
    private final List<ReactPackage> packages;
    private final LifecycleState lifecycleState;
    private List<NativeModule> nativeModules;

    ReactInstanceManager(Application application, String bundleAssetName, String jsBundleFile,
            String jsMainModuleName, List<ReactPackage> packages, LifecycleState lifecycleState) {
        this.application = application;
        this.bundleAssetName = bundleAssetName;
        this.jsBundleFile = jsBundleFile;
        this.jsMainModuleName = jsMainModuleName;
        this.packages = Collections.unmodifiableList(new ArrayList<>(packages));
        this.lifecycleState = lifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** There is no developer support here, so no dialog is shown. */
    public void showDevOptionsDialog() {
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public String getBundleAssetName() {
        return bundleAssetName;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /**
     * The modules of all packages, in package order, created on the first call with one
     * ReactApplicationContext wrapping the application; later calls return the same modules.
     */
    public List<NativeModule> getNativeModules() {
        if (nativeModules == null) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
            nativeModules = Collections.unmodifiableList(modules);
        }
        return nativeModules;
    }
}
