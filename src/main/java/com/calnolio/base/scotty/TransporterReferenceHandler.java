package com.calnolio.base.scotty;

import com.calnolio.base.io.sugar.IoIntConsumer;
import com.calnolio.base.superjava.Open;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Controls the event when a {@link Beamable Beamable} object is referenced more than once in an object graph.
 * This can happen in collections which reference themselves.
 */
@Open
public class TransporterReferenceHandler {

    public static final int ALREADY_PRESENT = 0;

    private final Map<Beamable, Integer> references = new IdentityHashMap<>();
    private final int startIndex;

    /**
     * @param startIndex The id handed out to the first beamable.
     */
    protected TransporterReferenceHandler(int startIndex) {
        this.startIndex = startIndex;
    }

    public TransporterReferenceHandler() {
        this(1);
    }

    /**
     * @return If the value has already been present, 0 will be returned.
     */
    public int presentBeamable(@NotNull IoIntConsumer alreadyPresentCallback, @NotNull Beamable beamable)
            throws IOException {

        return handleReference(
                alreadyPresentCallback,
                beamable,
                references.size() + startIndex);
    }

    protected final int handleReference(
            IoIntConsumer alreadyPresentCallback,
            Beamable beamable,
            int freeId) throws IOException {

        assert freeId != ALREADY_PRESENT;
        Integer id = references.get(beamable);
        if (id == null) {
            references.put(beamable, freeId);
            return freeId;
        } else {
            alreadyPresentCallback.accept(id);
            return ALREADY_PRESENT;
        }
    }
}
