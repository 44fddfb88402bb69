/*
 * Sums all leg distances, then gives each leg its distance divided by that sum. The LinkedHashMap
 * keeps the ratios in input order.
 */
package com.zendanix.fltsked.extensions.modules.profit.impl;

import com.zendanix.fltsked.extensions.modules.profit.DistanceRevenueAllocator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default allocator: each leg gets its share of the total distance of the legs.
 */
public class DefaultDistanceRevenueAllocator implements DistanceRevenueAllocator {

    @Override
    public Map<Leg, Float> getProrateRatios(List<Leg> legs) {
        int totalDistance = 0;
        for (Leg leg : legs) {
            totalDistance += leg.distance();
        }
        Map<Leg, Float> ratios = new LinkedHashMap<Leg, Float>();
        for (Leg leg : legs) {
            // The float cast comes before the division to avoid integer division, so 100 out of
            // 400 gives 0.25. A total of zero gives NaN or infinity, and a leg that appears twice
            // counts twice in the total but keeps a single entry.
            ratios.put(leg, (float) leg.distance() / totalDistance);
        }
        return ratios;
    }
}
