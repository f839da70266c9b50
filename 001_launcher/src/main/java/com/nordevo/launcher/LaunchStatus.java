/*
 * Fixed set of launcher states, each with a fixed status message.
 */
package com.nordevo.launcher;

public enum LaunchStatus {
    CHECKING("Checking for updates..."),
    DOWNLOADING("Downloading update..."),
    READY("Ready to play"),
    LAUNCHING("Launching OblivionPS..."),
    OFFLINE("Offline mode"),
    ERROR("Error");

    private final String message;

    public static LaunchStatus[] copyValues() {
        // Returns a copy, so a caller can change the array without affecting any other caller.
        return values().clone();
    }

    LaunchStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
