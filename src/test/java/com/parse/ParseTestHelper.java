package com.parse;

/**
 * Parse refuses a second initialize in one sandbox; each test's app starts it again.
 */
public class ParseTestHelper {
    public static void destroy() {
        Parse.destroy();
    }
}
