package com.nordevo.launcher;

/**
 * Callbacks may come from any thread; implementations move to the EDT themselves.
 */
public interface LauncherListener {
    void onStatusChanged(LaunchStatus status, String detail);
    void onProgress(int online);
    void onProgressMessage(int percent, String detail);
    void onNewsLoaded(LauncherConfig config);
}
