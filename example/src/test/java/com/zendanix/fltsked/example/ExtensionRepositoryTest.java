package com.zendanix.fltsked.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.fltsked.extensions.impl.DirectoryWatcher;
import com.zendanix.fltsked.extensions.impl.ExtensionDescriptor;
import com.zendanix.fltsked.extensions.impl.ExtensionException;
import com.zendanix.fltsked.extensions.impl.ExtensionFrameworkContext;
import com.zendanix.fltsked.extensions.impl.ExtensionRepository;
import com.zendanix.fltsked.extensions.modules.profit.DistanceRevenueAllocator;
import com.zendanix.fltsked.extensions.modules.profit.ProfitSampleExtensionPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the framework on the default plug-ins folder that the build made, and on customer folders made here.
 */
class ExtensionRepositoryTest {
    /**
     * Relative to the working directory. It must already hold the default jars made by the build.
     */
    private static final File DEFAULTS = new File("target/plugins/default");
    private static final String DEFAULT_SAMPLE = "com.zendanix.fltsked.extensions.modules.profit.impl.DefaultProfitSampleExtension";

    /**
     * The context returns one shared repository, so each test initializes it again with its own
     * folders.
     */
    private final ExtensionRepository repository = ExtensionFrameworkContext.getExtensionRepository();
    private final Logger logger = Logger.getLogger(ExtensionRepositoryTest.class.getName());

    /**
     * Must be public and static with a no-argument constructor, or ServiceLoader cannot
     * instantiate it.
     */
    public static class CustomerSample implements ProfitSampleExtensionPoint {
        @Override
        public void execute() {
        }
    }

    @Test
    void discoversTheExtensionPointsAndPrefersACustomerImplementation(@TempDir File customer) throws Exception {
        // The customer folder registers only the sample point, so the allocator must come from the
        // defaults.
        jar(customer, ProfitSampleExtensionPoint.class, CustomerSample.class);
        repository.intialize(logger, DEFAULTS, customer);

        Set<String> names = new HashSet<String>();
        for (ExtensionDescriptor<?> descriptor : repository.getPossibleExtensions()) {
            names.add(descriptor.getExtensionName());
        }
        assertEquals(Set.of("Profit Distance Revenue Allocator Extension", "Profit Sample Extension"), names);
        // A customer implementation wins over the default one for the same point.
        assertInstanceOf(CustomerSample.class, repository.getExtension(ProfitSampleExtensionPoint.class).getExtensionInstance());
        DistanceRevenueAllocator allocator = repository.getExtension(DistanceRevenueAllocator.class).getExtensionInstance();
        assertEquals("com.zendanix.fltsked.extensions.modules.profit.impl.DefaultDistanceRevenueAllocator",
                allocator.getClass().getName());
    }

    @Test
    void refusesMissingFoldersMissingOrDoubleDefaultsAndUnknownExtensions(@TempDir File folder) throws Exception {
        final File missing = new File(folder, "missing");
        assertEquals("Directory " + missing.getPath() + " does not exist.",
                assertThrows(ExtensionException.class, () -> repository.intialize(logger, DEFAULTS, missing)).getMessage());
        // An empty folder used as defaults leaves every point without a default.
        assertTrue(assertThrows(ExtensionException.class, () -> repository.intialize(logger, folder, folder)).getMessage()
                .startsWith("Cannot initialize extensions. There is no default implementation of the following extension: "));

        final File doubled = new File(folder, "doubled");
        doubled.mkdir();
        // The assertion below expects this jar to register the default sample, so the added jar
        // makes two implementations of that point.
        File defaultJar = DEFAULTS.listFiles()[0];
        Files.copy(defaultJar.toPath(), new File(doubled, defaultJar.getName()).toPath());
        jar(doubled, ProfitSampleExtensionPoint.class, CustomerSample.class);
        assertEquals("Cannot initialize extensions. There is more than one implementation of the following extension: "
                + ProfitSampleExtensionPoint.class.getCanonicalName(),
                assertThrows(ExtensionException.class, () -> repository.intialize(logger, doubled, folder)).getMessage());

        // After the refused setups a valid one still works, and an interface that is not an
        // extension point is refused.
        repository.intialize(logger, DEFAULTS, folder);
        assertThrows(ExtensionException.class, () -> repository.getExtension(Runnable.class));
    }

    @Test
    void reloadsWhenAnInstalledCustomerJarIsRemovedOrAdded(@TempDir File folder) throws Exception {
        File customer = new File(folder, "customer");
        customer.mkdir();
        File installed = jar(customer, ProfitSampleExtensionPoint.class, CustomerSample.class);
        // Outside the watched folders, so moving the jar there reads as a deletion and moving it
        // back as a creation.
        File removed = new File(folder, installed.getName());
        repository.intialize(logger, DEFAULTS, customer);
        DirectoryWatcher watcher = ExtensionFrameworkContext.getDirectoryWatcher();
        watcher.start(DEFAULTS, customer);
        try {
            Files.move(installed.toPath(), removed.toPath());
            awaitSample(DEFAULT_SAMPLE);
            Files.move(removed.toPath(), installed.toPath());
            awaitSample(CustomerSample.class.getName());
        } finally {
            watcher.stop();
        }
    }

    private void awaitSample(String className) throws Exception {
        // Allows many 1-second monitor polls. Checks every 100 ms.
        long deadline = System.currentTimeMillis() + 15000;
        while (!repository.getExtension(ProfitSampleExtensionPoint.class).getExtensionInstance().getClass().getName().equals(className)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // Repeated outside the loop so a timeout fails with both class names shown.
        assertEquals(className, repository.getExtension(ProfitSampleExtensionPoint.class).getExtensionInstance().getClass().getName());
    }

    /** A plug-in jar holding only the service registration; ServiceLoader finds the class through the parent loader. */
    private static File jar(File directory, Class<?> extensionPoint, Class<?> implementation) throws IOException {
        // Named after the implementation, so a second jar for the same class in one folder
        // overwrites the first.
        File jar = new File(directory, implementation.getSimpleName() + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Binary names via getName, so a nested class is written with '$' as ServiceLoader
            // needs.
            out.putNextEntry(new JarEntry("META-INF/services/" + extensionPoint.getName()));
            out.write(implementation.getName().getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }
}
