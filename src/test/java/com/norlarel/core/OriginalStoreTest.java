/*
 * Checks that put and remove reach the file: a second store on the same file reads back {12, 300,
 * -1} in order, negative value included, and nothing for the UUID that was put and then removed.
 */
package com.norlarel.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OriginalStoreTest {

    @TempDir
    File folder;

    @Test
    void valuesSurviveANewStoreOnTheSameFile() {
        File file = new File(folder, "originals.properties");
        UUID kept = UUID.randomUUID();
        UUID dropped = UUID.randomUUID();
        OriginalStore store = new OriginalStore(file);
        // A fresh file starts empty.
        assertNull(store.get(kept));
        store.put(kept, new int[] {12, 300, -1});
        store.put(dropped, new int[] {16});
        store.remove(dropped);

        OriginalStore reopened = new OriginalStore(file);
        assertArrayEquals(new int[] {12, 300, -1}, reopened.get(kept));
        assertNull(reopened.get(dropped));
    }
}
