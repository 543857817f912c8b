/*
 * Keeps a map from object numbers to beamables, so objects injected while materializing can later
 * be fetched by number. Each number may be injected only once, and looking up a number before it
 * is injected fails with IOException.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.collection.map.WMap;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMaterializerReferenceHandler implements MaterializerReferenceHandler {

    private final WMap<Integer, Beamable> beamables = WMap.of();

    @Override
    public void injectBeamable(@NotNull Beamable beamable, int objectNo) throws IOException {
        assert objectNo != 0;
        // A false result means the number was already present, so a second injection under the
        // same number is rejected.
        if (!beamables.forceReturningWasAbsent(objectNo, beamable)) {
            throw new IOException("objectNo already exists: " + objectNo);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull <T> T get(int objectNo) throws IOException {
        try {
            // The unchecked cast lets the caller choose the expected type; a mismatch only shows
            // up later as a ClassCastException where the caller uses the result.
            return (T) beamables.get(objectNo);
        } catch (NoSuchElementException e) {
            throw new IOException("objectNo " + objectNo + " not yet present");
        }
    }
}
