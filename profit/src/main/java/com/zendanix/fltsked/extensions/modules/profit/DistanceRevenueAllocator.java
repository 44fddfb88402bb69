/*
 * Public extension contract: given a list of legs, implementations return float prorate ratios
 * keyed by leg.
 */
package com.zendanix.fltsked.extensions.modules.profit;

import com.zendanix.fltsked.extensions.PublicExtension;

import java.util.List;
import java.util.Map;

@PublicExtension(name = "Profit Distance Revenue Allocator Extension")
public interface DistanceRevenueAllocator {
    Map<Leg, Float> getProrateRatios(List<Leg> legs);

    interface Leg {
        /**
         * Distance is the only data the contract exposes about a leg.
         */
        int distance();
    }
}
