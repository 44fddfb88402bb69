/*
 * Holds the current extension points and their loaded implementations, keyed by extension
 * interface. intialize stores the logger and the two plugin directories, then calls reset. reset
 * rediscovers the extension points with the points scanner, loads the implementations of each from
 * both directories with the service scanner, and logs a summary. DirectoryWatcher calls reset
 * again when those directories change. getExtension answers lookups from the latest map, and a
 * non-null logger serves as the initialized flag.
 */
package com.zendanix.fltsked.extensions.impl;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Represents extension repository. Repository contains all initialized extension points.
 */
@Component
public class ExtensionRepository {
    @Autowired
    private ExtensionScanner extensionScanner;

    @Autowired
    private ExtensionPointsScanner extensionPointsScanner;

    /**
     * Replaced as a whole on each reset, never updated in place.
     */
    private Set<ExtensionDescriptor> possibleExtensions;
    private Map<Class, ExtensionInstanceDescriptor> classToExtensionInstancesMapping = new HashMap<Class, ExtensionInstanceDescriptor>();
    private Logger logger;
    private File defaultPluginsDirectory;
    private File customerPluginDirectory;


    public void intialize(Logger logger, File defaultPluginsDirectory, File customerPluginDirectory) throws IOException, ClassNotFoundException, ExtensionException {
        this.logger = logger;
        this.defaultPluginsDirectory = defaultPluginsDirectory;
        this.customerPluginDirectory = customerPluginDirectory;
        reset();
    }

    /**
     * Package-private so the directory watcher in this package can trigger a rebuild. The new map
     * is assigned only after it is fully built, so a failure such as a missing default keeps the
     * previous mapping, although possibleExtensions has already been replaced.
     */
    void reset() throws ClassNotFoundException, IOException, ExtensionException {
        possibleExtensions = extensionPointsScanner.findAllPossibleExtensions();
        classToExtensionInstancesMapping = getListOfExtensionInstances(defaultPluginsDirectory, customerPluginDirectory);
        logDiscoveredExtensions();
    }


    /**
     * The lookup uses the exact interface class as the key, so passing a subtype or an
     * implementation class is reported as not installed.
     */
    public <T> ExtensionInstanceDescriptor<T> getExtension(final Class<T> extensionInterface) throws ExtensionException {

        checkInitialized();
        checkIfExtensionIsInstalled(extensionInterface);

        return castToTypedExtension(extensionInterface);
    }


    private void logDiscoveredExtensions() {

        StringBuilder message = new StringBuilder("Extension points has been initialized. The current list of extension points: ");

        for (Map.Entry<Class, ExtensionInstanceDescriptor> extensionDescriptor : classToExtensionInstancesMapping
                .entrySet()) {
            message.append(extensionDescriptor.getValue()).append(String.format("%n"));
        }
        logger.log(Level.INFO, message.toString());
    }

    public Set<ExtensionDescriptor> getPossibleExtensions() {
        checkInitialized();
        return possibleExtensions;
    }

    /**
     * Turns a missing key into a checked ExtensionException instead of a null result.
     */
    private <T> void checkIfExtensionIsInstalled(Class<T> extensionInterface) throws ExtensionException {
        if(!classToExtensionInstancesMapping.containsKey(extensionInterface)) {
            throw new ExtensionException("Cannot find extensions for the requested interface ("+extensionInterface.getCanonicalName()+")");
        }
    }

    private void checkInitialized() {
        if(logger == null) {
            throw new IllegalStateException("Extension framework has not been initialized.");
        }
    }

    /**
     * Every extension point needs exactly one default implementation, while customer
     * implementations may number anything, including none. For example, a default directory
     * offering two providers of one interface aborts the whole build.
     */
    private Map<Class, ExtensionInstanceDescriptor> getListOfExtensionInstances(File defaultPluginsDirectory, File customerPluginDirectory) throws MalformedURLException, ExtensionException {
        Map<Class, ExtensionInstanceDescriptor> extensionPoints = new HashMap<Class, ExtensionInstanceDescriptor>();
        for (ExtensionDescriptor extensionDescriptor : possibleExtensions) {
            List<?> defaultExtensionInstances = extensionScanner
                    .loadServices(extensionDescriptor.getExtensionClass(), defaultPluginsDirectory);
            List<?> customerExtensionInstances = extensionScanner
                    .loadServices(extensionDescriptor.getExtensionClass(), customerPluginDirectory);

            validateDefaultExtensionPoints(defaultExtensionInstances, extensionDescriptor);

            extensionPoints.put(extensionDescriptor.getExtensionClass(), new ExtensionInstanceDescriptor(extensionDescriptor,
                    defaultExtensionInstances.get(0), customerExtensionInstances));
        }
        return extensionPoints;
    }

    /**
     * The raw map value is returned as the typed descriptor. Each entry is stored under the
     * interface its descriptor holds, so the type parameter matches the key.
     */
    private <T> ExtensionInstanceDescriptor<T> castToTypedExtension( final Class<T> extensionInterface) {
        return classToExtensionInstancesMapping.get(extensionInterface);
    }

    /**
     * Null lists, empty lists and lists with two or more entries are rejected, each with a message
     * naming the interface.
     */
    private void validateDefaultExtensionPoints(final List<?> defaultExtensionInstances, final ExtensionDescriptor extensionDescriptor) throws ExtensionException {
        if(defaultExtensionInstances == null || defaultExtensionInstances.size() == 0) {
            throw new ExtensionException("Cannot initialize extensions. There is no default implementation of the following extension: "
                    + extensionDescriptor.getExtensionClass().getCanonicalName());
        }
        if(defaultExtensionInstances.size() > 1) {
            throw new ExtensionException("Cannot initialize extensions. There is more than one implementation of the following extension: "
            + extensionDescriptor.getExtensionClass().getCanonicalName());
        }
    }

}
