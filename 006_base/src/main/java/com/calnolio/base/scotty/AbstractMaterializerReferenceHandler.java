/*
 * Keeps a map from object numbers to Beamables, so that later lookups can resolve references to
 * objects registered earlier.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.collection.map.WMap;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMaterializerReferenceHandler implements MaterializerReferenceHandler {

	private final WMap<Integer, Beamable> objects = WMap.of();

	@Override
	public void injectBeamable(@NotNull Beamable beamable, int objectNo) throws IOException {
		// Object number 0 is rejected, but only when assertions are enabled.
		assert objectNo != 0;
		// A number that is already registered raises an IOException.
		if (!objects.forceReturningWasAbsent(objectNo, beamable)) {
			throw new IOException("objectNo already exists: " + objectNo);
		}
	}

	@Override
	public <T> @NotNull T get(int objectNo) throws IOException {
		try {
			// The cast is unchecked; a NoSuchElementException from the lookup is rethrown as
			// IOException.
			return (T) objects.get(objectNo);
		} catch (NoSuchElementException e) {
			throw new IOException("objectNo " + objectNo + " not yet present");
		}
	}

}
