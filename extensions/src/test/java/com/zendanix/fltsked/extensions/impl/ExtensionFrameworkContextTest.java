/*
 * Checks that the context returns the same repository on every call and a non-null watcher. It
 * also checks that lookups on a repository that has not been initialized throw
 * IllegalStateException. This depends on nothing having initialized the shared repository earlier
 * in the same JVM.
 */
package com.zendanix.fltsked.extensions.impl;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ExtensionFrameworkContextTest {

    @Test
    void startsTheContextAndRefusesUseBeforeInitialization() {
        ExtensionRepository repository = ExtensionFrameworkContext.getExtensionRepository();
        assertSame(repository, ExtensionFrameworkContext.getExtensionRepository());
        assertNotNull(ExtensionFrameworkContext.getDirectoryWatcher());

        assertThrows(IllegalStateException.class, () -> repository.getPossibleExtensions());
        // Runnable is only an arbitrary type for the lookup.
        assertThrows(IllegalStateException.class, () -> repository.getExtension(Runnable.class));
    }
}
