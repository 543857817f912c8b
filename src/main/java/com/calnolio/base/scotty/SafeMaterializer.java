package com.calnolio.base.scotty;

import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty._internal.MaterializerMethods;
import com.calnolio.base.scotty._internal.ObjectDecoder;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface SafeMaterializer extends MaterializerMethods<SafeMaterializer> {

    /**
     * Reads a whole object graph rooted at an object of the given class.
     * Must not be called while another object graph is in progress.
     */
    default <T extends Beamable> T materializeObjectGraph(@NotNull Class<T> objectClass) throws IOException {
        Checks.checkState(!isObjectGraphInProgress());
        startObjectGraph();
        T t = materializeValue(reader -> reader.readBeamable(objectClass, ObjectDecoder.ANY_GENERIC_READERS));
        endObjectGraph();
        return t;
    }

    default <T extends Beamable> T materializeObject(@NotNull Class<T> objectClass) throws IOException {
        return materializeValue(reader -> reader.readBeamable(objectClass, ObjectDecoder.ANY_GENERIC_READERS));
    }

    <T> T materializeValue(IoFunction<ValueReader, T> valueMaterializer) throws IOException;

}
