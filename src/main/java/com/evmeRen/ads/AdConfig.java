package com.evmeRen.ads;

/**
 * The Class AdConfig.
 */
public class AdConfig
{
    /**
     * The network code picks the ad class by name. A null unitId makes the entry skipped.
     */
    public final int network;
    public final String unitId;

    /**
     * Instantiates a new ad config.
     * 
     * @param network the network
     * @param unitId the unit id
     */
    public AdConfig(int network, String unitId)
    {
        this.network = network;
        this.unitId = unitId;
    }
}
