/*
 * Immutable holder of one string key and its string value.
 */
package com.nordevo.launcher;

class KeyValue {
    final String key;
    final String value;

    KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
