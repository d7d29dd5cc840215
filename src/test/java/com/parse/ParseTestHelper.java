package com.parse;

import java.util.Map;

/**
 * Reaches Parse's package-private parts: a second initialize in one sandbox needs destroy, and a
 * test's own config is made with the constructor the SDK decodes into.
 */
public class ParseTestHelper {
    public static void destroy() {
        Parse.destroy();
    }

    public static ParseConfig config(Map<String, Object> params) {
        return new ParseConfig(params);
    }
}
