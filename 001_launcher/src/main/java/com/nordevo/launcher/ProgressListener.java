package com.nordevo.launcher;

/**
 * Receives status text and progress while the launcher syncs assets.
 */
interface ProgressListener {
    /** @param percent progress value, or -1 when no percentage applies */
    void update(String message, int percent);
}
