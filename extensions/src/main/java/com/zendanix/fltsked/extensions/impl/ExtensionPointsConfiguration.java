/*
 * Spring configuration for the extension context. It scans the extension package for components
 * and loads extension-points.properties so that placeholders such as the scanner's base package
 * resolve. It also provides the resource resolver and the metadata reader factory that are
 * injected into the scanner.
 */
package com.zendanix.fltsked.extensions.impl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;

@Configuration
@ComponentScan(ExtensionFrameworkContext.EXTENSION_PACKAGE)
@PropertySource("classpath:extension-points.properties")
public class ExtensionPointsConfiguration {
    @Bean
    public PathMatchingResourcePatternResolver getPathMatchingResourcePatternResolver() {
        return new PathMatchingResourcePatternResolver();
    }

    @Bean
    public SimpleMetadataReaderFactory getSimpleMetadataReaderFactory() {
        return new SimpleMetadataReaderFactory();
    }

    /**
     * This is declared static so Spring can register the placeholder post-processor before the
     * configuration class itself is instantiated.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }
}
