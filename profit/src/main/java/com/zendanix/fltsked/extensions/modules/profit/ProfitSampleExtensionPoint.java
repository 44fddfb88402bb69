/*
 * Public extension contract with one execute hook that takes nothing and returns nothing.
 */
package com.zendanix.fltsked.extensions.modules.profit;

import com.zendanix.fltsked.extensions.PublicExtension;

@PublicExtension(name = "Profit Sample Extension")
public interface ProfitSampleExtensionPoint {
    void execute();
}
