/*
 * Starts the extension framework and then prorates leg distances read from standard input. The
 * repository is initialized with a logger and the default and customer directories, and the
 * directory watcher is started on the same two directories. Each non-blank input line becomes a
 * list of legs, and the allocator extension turns that list into ratios. The ratios are printed on
 * one line in input order, and then the profit sample extension runs. Lookups on the repository
 * throw until it has been initialized, so initialization has to come first.
 */
package com.zendanix.fltsked.example;

import com.zendanix.fltsked.extensions.impl.DirectoryWatcher;
import com.zendanix.fltsked.extensions.impl.ExtensionException;
import com.zendanix.fltsked.extensions.impl.ExtensionFrameworkContext;
import com.zendanix.fltsked.extensions.impl.ExtensionRepository;
import com.zendanix.fltsked.extensions.modules.profit.DistanceRevenueAllocator;
import com.zendanix.fltsked.extensions.modules.profit.DistanceRevenueAllocator.Leg;
import com.zendanix.fltsked.extensions.modules.profit.ProfitSampleExtensionPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Does the part of the calling product: starts the extension framework on a default and a customer plug-ins
 * directory, then prorates the leg distances of each line of standard input and runs the profit sample extension.
 */
public class ProfitExtensionsExample {

    public static void main(String[] args) throws Exception {
        // Needs at least two arguments: args[0] is the default directory and args[1] the customer
        // directory, and fewer arguments throw ArrayIndexOutOfBoundsException.
        File defaultDirectory = new File(args[0]);
        File customerDirectory = new File(args[1]);

        ExtensionRepository repository = ExtensionFrameworkContext.getExtensionRepository();
        try {
            repository.intialize(Logger.getLogger(ProfitExtensionsExample.class.getName()), defaultDirectory, customerDirectory);
        } catch (ExtensionException e) {
            System.err.println(e.getMessage());
            // A failed initialization prints only the exception message and ends the process with
            // status 1.
            System.exit(1);
        }
        DirectoryWatcher directoryWatcher = ExtensionFrameworkContext.getDirectoryWatcher();
        directoryWatcher.start(defaultDirectory, customerDirectory);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Skipping blank lines keeps an empty leg list, which would produce an empty output
            // line, away from the allocator.
            if (line.trim().isEmpty()) {
                continue;
            }
            List<Leg> legs = new ArrayList<Leg>();
            for (String distance : line.trim().split("\\s+")) {
                // A token that is not an integer throws NumberFormatException out of main, and the
                // watcher is then never stopped.
                final int legDistance = Integer.parseInt(distance);
                legs.add(new Leg() {
                    @Override
                    public int distance() {
                        return legDistance;
                    }
                });
            }
            Map<Leg, Float> ratios = repository.getExtension(DistanceRevenueAllocator.class).getExtensionInstance()
                    .getProrateRatios(legs);
            StringBuilder output = new StringBuilder();
            for (Leg leg : legs) {
                // The separator is added only once the builder already holds text, so "200 100
                // 100" prints "0.5 0.25 0.25".
                output.append(output.length() == 0 ? "" : " ").append(ratios.get(leg));
            }
            System.out.println(output);
            // Runs once for each non-blank line, after that line's ratios are printed.
            repository.getExtension(ProfitSampleExtensionPoint.class).getExtensionInstance().execute();
        }
        // Reached only when standard input ends.
        directoryWatcher.stop();
    }
}
