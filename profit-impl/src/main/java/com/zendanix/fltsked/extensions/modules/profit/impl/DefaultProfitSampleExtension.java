/*
 * Prints the runtime simple class name followed by " executed." to standard output, so a subclass
 * would print its own name.
 */
package com.zendanix.fltsked.extensions.modules.profit.impl;

import com.zendanix.fltsked.extensions.modules.profit.ProfitSampleExtensionPoint;

/**
 * Default sample extension of the profit module.
 */
public class DefaultProfitSampleExtension implements ProfitSampleExtensionPoint {

    @Override
    public void execute() {
        System.out.println(getClass().getSimpleName() + " executed.");
    }
}
