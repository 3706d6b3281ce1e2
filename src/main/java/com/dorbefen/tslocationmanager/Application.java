package com.dorbefen.tslocationmanager;

/**
 * Stand-in for the library's hidden string table: returns its argument unchanged, decodes nothing.
 */

public class Application {
    public static String lBml(String value) {
        return value;
    }
}
