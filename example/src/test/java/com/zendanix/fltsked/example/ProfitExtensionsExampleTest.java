/*
 * Runs main end to end with standard input and output swapped for in-memory streams, then compares
 * the exact printed text.
 */
package com.zendanix.fltsked.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfitExtensionsExampleTest {

    @Test
    void proratesEachLineAndRunsTheSampleWithTheDefaults(@TempDir File customerDirectory) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Three legs with a total of 400 give 200/400 = 0.5 and 100/400 = 0.25 twice.
        System.setIn(new ByteArrayInputStream("200 100 100\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // The default directory is a relative path, so the test depends on the working
            // directory. The customer directory is an empty temporary directory, so the default
            // extensions answer.
            ProfitExtensionsExample.main(new String[] {"target/plugins/default", customerDirectory.getPath()});
        } finally {
            // Restoring the streams in finally keeps later code off the swapped streams even when
            // main throws.
            System.setIn(in);
            System.setOut(out);
        }
        // %n matches the line separator that println writes.
        assertEquals(String.format("0.5 0.25 0.25%nDefaultProfitSampleExtension executed.%n"), printed.toString("UTF-8"));
    }
}
