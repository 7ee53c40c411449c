/*
 * Maps each merchant UUID to a list of ints, held in a Properties object that mirrors one UTF-8
 * file. The constructor loads the file once. put and remove change memory and then rewrite the
 * whole file, while get parses the stored text again on every call. The public methods synchronize
 * on the store, so saves and reads never interleave.
 */
package com.norlarel.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

/**
 * The original trade maxUses of each merchant, persisted in a properties file so that they
 * survive restarts. One entry per merchant: its UUID, then the values in trade order, e.g.
 * {@code 0c6e...=12,16}. Every change is written through at once.
 */
public final class OriginalStore {

    private final File file;
    private final Properties entries = new Properties();

    /** Opens the store, reading back what an earlier store wrote to the same file. */
    public OriginalStore(File file) {
        this.file = file;
        // A missing file is an empty store, and no file exists until the first put.
        if (!file.exists()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            entries.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    /** The saved values, or null when nothing (readable) is saved for the merchant. */
    public synchronized int[] get(UUID uuid) {
        String value = entries.getProperty(uuid.toString());
        if (value == null) {
            return null;
        }
        // Parts are trimmed, so "12, 16" gives {12, 16}. An empty value makes the whole entry read
        // as null, as does any part that does not parse. A put of an empty array stores such an
        // empty value.
        String[] parts = value.split(",");
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public synchronized void put(UUID uuid, int[] values) {
        StringBuilder b = new StringBuilder();
        for (int value : values) {
            if (b.length() > 0) {
                b.append(',');
            }
            b.append(value);
        }
        entries.setProperty(uuid.toString(), b.toString());
        save();
    }

    public synchronized void remove(UUID uuid) {
        // Saves only when an entry was there, so removing an unknown UUID never creates or
        // rewrites the file.
        if (entries.remove(uuid.toString()) != null) {
            save();
        }
    }

    private void save() {
        // Truncates the file and writes every entry, not only the one that changed.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            entries.store(out, "Original trade maxUses per merchant UUID");
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }
}
