/**
 * Stand-in for React Native's ReactInstanceManagerBuilder (no JS runs here): collects the settings
 * and packages of a ReactInstanceManager.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    private Application application;
    private String bundleAssetName;
    private String jsBundleFile;
    private String jsMainModuleName;
    private final List<ReactPackage> packages = new ArrayList<>();
    private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        this.jsMainModuleName = jsMainModuleName;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    /** Developer support does not exist in this stand-in; the flag is accepted and ignored. */
    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        this.initialLifecycleState = state;
        return this;
    }

    /**
     * React Native's build checks that an application was set, and that a bundle or main module
     * was given unless developer support is on; this stub checks nothing and passes nulls through.
     */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(application, bundleAssetName, jsBundleFile, jsMainModuleName,
                packages, initialLifecycleState);
    }
}
