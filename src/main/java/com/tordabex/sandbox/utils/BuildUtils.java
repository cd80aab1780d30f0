/*
 * Tells whether the build counts as a store release.
 */
package com.tordabex.sandbox.utils;

public class BuildUtils {

    /**
     * True only when the fixed flavour string matches none of web, staging or _test.
     */
    public static boolean isMarketBuild() {
        return !"xiaomi".equals("web") && !"xiaomi".equals("staging")
                && !"xiaomi".equals("_test");
    }
}
