/*
 * Reports which product flavour this build is by comparing BuildConfig.FLAVOR with fixed names.
 * The match is exact and case-sensitive, so at most one check returns true, and a flavour name not
 * listed makes every check false.
 */
package com.ralsato.util;

import com.ralsato.BuildConfig;

/**
 * Tells which product flavour this build is, from BuildConfig.FLAVOR.
 */
public class FlavourUtil {

    private FlavourUtil() {
    }

    public static boolean isTmobile() {
        return "tmobile".equals(BuildConfig.FLAVOR);
    }

    public static boolean isTimex() {
        return "timex".equals(BuildConfig.FLAVOR);
    }

    public static boolean isTheora() {
        return "theora".equals(BuildConfig.FLAVOR);
    }

    public static boolean isUkid() {
        return "ukid".equals(BuildConfig.FLAVOR);
    }

    public static boolean isO2() {
        return "o2".equals(BuildConfig.FLAVOR);
    }

    public static boolean isCoolpad() {
        return "coolpad".equals(BuildConfig.FLAVOR);
    }
}
