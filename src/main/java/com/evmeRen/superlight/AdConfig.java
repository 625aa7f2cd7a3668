/*
 * Ad unit tables for this app, as arrays of com.evmeRen.ads.AdConfig: a test set and a live set,
 * with the store slug and id null.
 */
package com.evmeRen.superlight;

public final class AdConfig {
    public static final String storeSlug = null;
    public static final String storeAppId = null;

    public static final com.evmeRen.ads.AdConfig[] testAdUnits = {
            new com.evmeRen.ads.AdConfig(3, "00000000000000000000000000000000"),
            new com.evmeRen.ads.AdConfig(1, "ca-mb-app-pub-0000000000000000/0000000000")
    };

    /**
     * The live table has three entries and the test table two, and only the live table has an
     * entry whose first argument is 2.
     */
    public static final com.evmeRen.ads.AdConfig[] adUnits = {
            new com.evmeRen.ads.AdConfig(3, "00000000000000000000000000000000"),
            new com.evmeRen.ads.AdConfig(1, "ca-app-pub-0000000000000000/0000000000"),
            new com.evmeRen.ads.AdConfig(2, "00000")
    };
}
