package com.priberix.module;

/**
 * Called by GAServices when a module is registered (init) and unregistered (onDestroy).
 */
public interface ModuleLifeCycle {
    void init();

    void onDestroy();
}
