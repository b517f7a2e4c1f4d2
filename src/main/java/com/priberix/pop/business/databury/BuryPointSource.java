/*
 * Holds $source: the tdc read when the object is built, and the page tpc that BuryPointData sets.
 */
package com.priberix.pop.business.databury;

public class BuryPointSource {
    public String tdc = BuryPointUtil.getLocalTdc();        // 最新tdc
    public String tpc;
}
