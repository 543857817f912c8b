/*
 * Keeps the beamables registered during materialization in a map keyed by object number, so later
 * references can be resolved. Each object is injected once under its number, and get returns it by
 * that number, so an object must be injected before anything asks for it.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.collection.map.WMap;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/** <p> Map-backed base implementation of {@link MaterializerReferenceHandler}: beamables are stored and looked up
 *      by their object number. </p> */
public abstract class AbstractMaterializerReferenceHandler implements MaterializerReferenceHandler
{
    @Override
    public void injectBeamable(@NotNull Beamable beamable, int objectNo) throws IOException
    {
        assert (objectNo != 0);
        // forceReturningWasAbsent reports whether the number was new; a repeated number raises
        // IOException.
        if (!beamables.forceReturningWasAbsent(objectNo, beamable)) {
            throw new IOException("objectNo already exists: " + objectNo);
        }
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public <T> T get(int objectNo) throws IOException
    {
        try {
            // The cast is unchecked, so the caller's expected type must match the stored beamable.
            return (T) beamables.get(objectNo);
        } catch (NoSuchElementException e) {
            throw new IOException("objectNo " + objectNo + " not yet present");
        }
    }

    private final WMap<Integer, Beamable> beamables = WMap.of();
}
