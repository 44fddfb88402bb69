package com.zendanix.fltsked.extensions.impl;

import com.zendanix.fltsked.extensions.PublicExtension;

/**
 * This class may be used to store all information about possible extension points.
 * @param <T> type of the extension interface.
 *
 */
public class ExtensionDescriptor<T> {
    private final Class<T> extensionClass;
    private final String extensionName;

    /**
     * annotation must be non-null. Its name() is read once here and copied into the descriptor.
     */
    public ExtensionDescriptor(Class<T> extensionClass, PublicExtension annotation) {
        this.extensionClass = extensionClass;
        this.extensionName = annotation.name();
    }

    public Class<?> getExtensionClass() {
        return extensionClass;
    }

    public String getExtensionName() {
        return extensionName;
    }
}
