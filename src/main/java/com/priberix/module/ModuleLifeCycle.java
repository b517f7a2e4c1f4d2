package com.priberix.module;

/**
 * A module's start (where it registers its services) and end.
 */
public interface ModuleLifeCycle {
    void init();

    void onDestroy();
}
