/*
 * Owns one ConsoleServer whose output goes into a UTF-8 buffer. run feeds it lines, then returns
 * and clears whatever has built up. config and read look at files in the plugin's data folder.
 */
package com.norlarel.plugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.ConsoleServer;

/** The stand-in server with the plugin as built (target/classes), driven by console lines. */
final class Console {

    final File data;
    /**
     * Autoflush is on, so every print is in the buffer before run reads it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ConsoleServer server;

    Console(File folder, boolean legacy) throws Exception {
        data = new File(folder, "plugins/NorlaRel");
        server = new ConsoleServer(folder, legacy, new PrintStream(printed, true, "UTF-8"));
        // The path resolves against the working directory, so the tests must run from the project
        // root.
        server.start(new File("target/classes"));
    }

    /** Runs the lines; returns all that was printed since the last call, the start's log included. */
    String run(String... lines) throws UnsupportedEncodingException {
        for (String line : lines) {
            server.handle(line);
        }
        String text = printed.toString("UTF-8");
        // Clearing makes each call return only the output since the previous call.
        printed.reset();
        return text;
    }

    String stop() throws IOException {
        server.stop();
        return run();
    }

    JsonObject config() throws IOException {
        return JsonParser.parseString(read("config.json")).getAsJsonObject();
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Writes a file into plugins/NorlaRel/ of the server folder, before or after the start. */
    static void write(File folder, String name, String text) throws IOException {
        File data = new File(folder, "plugins/NorlaRel");
        // Creates the folder so that a file can be placed there before the server first starts.
        data.mkdirs();
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
