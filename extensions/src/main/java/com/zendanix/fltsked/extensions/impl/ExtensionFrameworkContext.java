/*
 * Static entry point that hands out the extension beans from one Spring context, built by scanning
 * the extension package.
 */
package com.zendanix.fltsked.extensions.impl;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Context of the extension framework. The Spring context is initialized lazily, on first use.
 */
public class ExtensionFrameworkContext {

    public static final String EXTENSION_PACKAGE = "com.zendanix.fltsked.extensions";

    /**
     * The holder idiom builds the context on the first getter call, and class initialization makes
     * that thread-safe.
     */
    private static class LazyHolder {
        private static final AnnotationConfigApplicationContext INSTANCE =
                new AnnotationConfigApplicationContext(EXTENSION_PACKAGE);
    }


    public static ExtensionRepository getExtensionRepository() {
        return LazyHolder.INSTANCE.getBean(ExtensionRepository.class);
    }

    public static DirectoryWatcher getDirectoryWatcher() {
        return LazyHolder.INSTANCE.getBean(DirectoryWatcher.class);
    }
}
