/*
 * Builds copy, paste and select-all key chords from each constant's letter, pressed with Command
 * on macOS and Control elsewhere.
 */
package com.dorrira.tests.tbcukesupport.util;

import org.openqa.selenium.Keys;

public enum SeleniumKeys {

    COPY ("c"),
    PASTE ("v"),
    SELECT_ALL ("a");

    private static final Keys OSX_KEY = Keys.COMMAND;
    private static final Keys DEFAULT_KEY = Keys.CONTROL;
    private String key;
    
    SeleniumKeys(String key) {
        this.key = key;
    }
    
    public String getKeys() {
        if (isOsx()) {
            return Keys.chord(OSX_KEY, key);
        } else {
            return Keys.chord(DEFAULT_KEY, key);
        }
    }
    
    private boolean isOsx() {
        // os.name is read on every call; a value such as "Mac OS X" lowercases to one containing
        // "mac".
        final String os = System.getProperty("os.name").toLowerCase();
        return os.contains("mac");
    }
}
