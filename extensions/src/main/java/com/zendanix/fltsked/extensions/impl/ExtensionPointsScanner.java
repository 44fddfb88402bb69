/*
 * Finds extension points by listing every class file under a configured base package across the
 * whole classpath. It reads each file's annotations without loading the class, and loads only the
 * classes marked PublicExtension. Each type found becomes a descriptor. The repository calls
 * findAllPossibleExtensions on every reset, so the set reflects the classpath at that moment.
 */
package com.zendanix.fltsked.extensions.impl;

import com.zendanix.fltsked.extensions.PublicExtension;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * This class is responsible for discovery of all possible extension points in the whole project.
 */
@Component
public class ExtensionPointsScanner {
    // lets assume that all extension interfaces are placed in this package.
    @Value("${base.package}")
    private String basePackage;

    public static final String ALL_CLASSES_FILTER = "/**/*.class";

    private PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver;
    private SimpleMetadataReaderFactory simpleMetadataReaderFactory;

    /**
     * Resources without the annotation are skipped without being loaded. If a class named in the
     * metadata cannot be loaded, the whole scan fails with ClassNotFoundException.
     */
    public Set<ExtensionDescriptor> findAllPossibleExtensions() throws ClassNotFoundException, IOException {
        Set<ExtensionDescriptor> extensionPoints = new HashSet<ExtensionDescriptor>();
        for (Resource resource : getAllClassesFromSelectedPackage(basePackage)) {
            MetadataReader metadataReader = simpleMetadataReaderFactory.getMetadataReader(resource);
            if (isClassAnnotatedWith(metadataReader, PublicExtension.class)) {
                Class<?> extensionClass = convertToClass(metadataReader);
                // The annotation is read again by reflection from the loaded class, and runtime
                // retention makes it available there.
                extensionPoints.add(new ExtensionDescriptor(extensionClass, extensionClass.getAnnotation(PublicExtension.class)));
            }
        }
        return extensionPoints;
    }

    private Resource[] getAllClassesFromSelectedPackage(String packageName) throws IOException {
        return pathMatchingResourcePatternResolver.getResources(ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX +
                ClassUtils.convertClassNameToResourcePath(packageName) + ALL_CLASSES_FILTER);
    }

    private Class<?> convertToClass(MetadataReader metadataReader) throws ClassNotFoundException {
        // Class.forName uses the class loader of this class, so the type must be visible to it.
        return Class.forName(metadataReader.getClassMetadata().getClassName());
    }


    /**
     * Compares by fully qualified annotation name against the class-file metadata.
     */
    private boolean isClassAnnotatedWith(MetadataReader metadataReader, Class<PublicExtension> annotation) {
        return metadataReader.getAnnotationMetadata().isAnnotated(annotation.getCanonicalName());
    }

    @Autowired
    public void setPathMatchingResourcePatternResolver(PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver) {
        this.pathMatchingResourcePatternResolver = pathMatchingResourcePatternResolver;
    }

    @Autowired
    public void setSimpleMetadataReaderFactory(SimpleMetadataReaderFactory simpleMetadataReaderFactory) {
        this.simpleMetadataReaderFactory = simpleMetadataReaderFactory;
    }

    public String getBasePackage() {
        return basePackage;
    }


}
