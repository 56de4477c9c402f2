/*
 * Stand-in for the AWS Android SDK's com.amazonaws.regions.Region, which is not served. It lives
 * under com.amazonaws.android because the served aws-java-sdk-core holds another class of that
 * name (without getRegion(String)); it hands on to the served Regions and Region.
 */
package com.amazonaws.android.regions;

import com.amazonaws.regions.Regions;

public final class Region {
    private final com.amazonaws.regions.Region region;

    private Region(com.amazonaws.regions.Region region) {
        this.region = region;
    }

    /** The region of that name (e.g. "eu-west-1"), or null when AWS has no such region. */
    public static Region getRegion(String name) {
        try {
            return getRegion(Regions.fromName(name));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public static Region getRegion(Regions region) {
        return new Region(com.amazonaws.regions.Region.getRegion(region));
    }

    public String getName() {
        return region.getName();
    }
}
