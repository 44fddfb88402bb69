/*
 * Loads implementations of a service interface from the jar files directly inside one directory.
 * It uses the standard ServiceLoader provider lookup through a new class loader built over those
 * jars. The repository calls it twice per extension point, once for the default directory and once
 * for the customer directory.
 */
package com.zendanix.fltsked.extensions.impl;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.springframework.stereotype.Component;

@Component
public class ExtensionScanner {
    public static final String JAR_FILE_EXTENSION = ".jar";

    public <T> List<T> loadServices(Class<T> serviceInterface, File directoryWithExtensions) throws MalformedURLException, ExtensionException {

        validateDirectory(directoryWithExtensions);

        // The context class loader is the parent, so providers visible there are found as well as
        // those in the directory's jars.
        URLClassLoader urlClassLoader = new URLClassLoader(getListOfJars(directoryWithExtensions), Thread.currentThread()
                .getContextClassLoader());

        ArrayList<T> services = new ArrayList<T>();

        ServiceLoader<T> servicesLoaded = ServiceLoader.load(serviceInterface, urlClassLoader);

        // Iterating instantiates each provider, and a provider that cannot be created makes the
        // ServiceLoader iteration throw.
        for (T service : servicesLoaded) {
            services.add(service);
        }

        return services;
    }

    private void validateDirectory(File directoryWithExtensions) throws ExtensionException {

        if(!directoryWithExtensions.exists()) {
            throw new ExtensionException("Directory " + directoryWithExtensions.getPath() + " does not exist.");
        }

    }

    private URL[] getListOfJars(File directory) throws MalformedURLException {
        // Only the top level of the directory is listed, so jars in subdirectories are ignored.
        File[] jarFiles = directory.listFiles(new JarFileNameFilter());
        List<URL> urls = new ArrayList<URL>();
        for (File file : jarFiles) {
            urls.add(file.toURI().toURL());
        }

        return urls.toArray(new URL[urls.size()]);
    }


    private static class JarFileNameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            if(name.endsWith(JAR_FILE_EXTENSION)) {
                File file = new File(dir, name);
                return file.isFile() && file.canRead();
            } else {
                return false;
            }
        }
    }
}
