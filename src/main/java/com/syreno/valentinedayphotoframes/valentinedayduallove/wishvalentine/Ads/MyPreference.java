package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.Ads;

/** The ad settings: which network serves ads, and how often the exit interstitial may show. */
public class MyPreference {

    /** Whether the primary network serves ads, "true" or "false". */
    public static String primaryFlag = "true";
    /** Whether the secondary network serves ads, "true" or "false". */
    public static String secondaryFlag = "false";
    /** Whether the tertiary network serves ads, "true" or "false". */
    public static String tertiaryFlag = "false";
    /** How many exit and save interstitials of the primary network have been shown. */
    public static int primaryCounter = 0;
    /** How many exits and saves have passed without an interstitial since the last one. */
    public static int skipCount = 0;

    /** Returns whether the primary network serves ads, "true" or "false". */
    public static String getPrimaryFlag() {
        // The flags are strings, so callers compare them to "true" as text, not as booleans.
        return primaryFlag;
    }

    /** Returns whether the secondary network serves ads, "true" or "false". */
    public static String getSecondaryFlag() {
        return secondaryFlag;
    }

    /** Returns whether the tertiary network serves ads, "true" or "false". */
    public static String getTertiaryFlag() {
        return tertiaryFlag;
    }

    /** Returns the most exit and save interstitials the primary network may show. */
    public static int getMaxShows() {
        // The cap and the interval are fixed. The counters are plain static fields, so they start
        // again at 0 in a new process.
        return 3;
    }

    /** Returns how many exits and saves must pass between two such interstitials. */
    public static int getShowInterval() {
        return 2;
    }
}
