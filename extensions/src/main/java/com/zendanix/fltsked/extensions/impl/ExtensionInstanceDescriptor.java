/*
 * Pairs one extension point with its single default implementation and any customer
 * implementations, and picks which instance callers use. The repository builds one of these per
 * extension interface, and the text from toString feeds its startup log.
 */
package com.zendanix.fltsked.extensions.impl;

import java.util.List;

/**
 * This class can be used to store all information regarding concrete extension (with all its implementations).
 */
public class ExtensionInstanceDescriptor<T> {
    private final ExtensionDescriptor<T> extensionDescriptor;
    private final T defaultExtensionInstance;
    private final List<T> customerExtensionInstances;

    public ExtensionInstanceDescriptor(ExtensionDescriptor extensionDescriptor, T defaultExtensionInstance, List customerExtensionInstances) {
        this.extensionDescriptor = extensionDescriptor;
        this.defaultExtensionInstance = defaultExtensionInstance;
        this.customerExtensionInstances = customerExtensionInstances;
    }

    /**
     * Customer code wins. A customer list [A, B] returns A, while a null or empty list falls back
     * to the default.
     */
    public T getExtensionInstance(){
        if(customerExtensionInstances != null && !customerExtensionInstances.isEmpty()) {
            return customerExtensionInstances.get(0);
        }
        return defaultExtensionInstance;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("%s [%s] %n", extensionDescriptor.getExtensionName(), extensionDescriptor.getExtensionClass()));

        // Each implementation is reported with the location its class was loaded from, such as a
        // jar in a plugin directory.
        buffer.append(String.format("   - default implementation: %s from %s %n",defaultExtensionInstance.getClass().getCanonicalName(), getJarFileName(defaultExtensionInstance) ));

        if(customerExtensionInstances != null && customerExtensionInstances.size() > 0) {
            buffer.append(String.format("   - customer specific implementations:%n"));
            for (T t : customerExtensionInstances) {
                buffer.append(String.format("      %s from %s%n", t.getClass().getCanonicalName(), getJarFileName(t)));
            }
        } else {
            buffer.append("      - there are no customer implementations");
        }
        return buffer.toString();
    }

    /**
     * Returns the path part of the code source URL of the instance's class.
     */
    private String getJarFileName(Object t) {
        return t.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
    }
}
