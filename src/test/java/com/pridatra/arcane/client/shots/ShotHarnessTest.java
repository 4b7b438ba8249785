/*
 * Runs the start in client mode in a separate Java process with this test's classpath, a temporary
 * game directory and the "knowledge" shot scenario, sending all output to one log file. It waits
 * up to five minutes for the process to exit, then looks for the scenario's PASS line in the log.
 */
package com.pridatra.arcane.client.shots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShotHarnessTest {

    /** The start in client mode with a scenario, as the README runs it, to its verdict line. */
    @Test
    void theKnowledgeScenarioRunsFromTheStartToPass(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("shots.log");
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dfabric.gameDir=" + dir, "-Darcane.shots=knowledge",
                "standin.Start", "--client")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Closing the child's standard input means any read from it sees end of stream instead of
        // waiting.
        run.getOutputStream().close();
        assertTrue(run.waitFor(5, TimeUnit.MINUTES), "the harness did not stop the game");
        String out = Files.readString(log, StandardCharsets.UTF_8);
        // The whole log becomes the failure message, so a missing verdict shows what the run
        // printed.
        assertTrue(out.contains("[arcane shots] PASS knowledge"), out);
    }
}
