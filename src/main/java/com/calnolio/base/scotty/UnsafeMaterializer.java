/*
 * Materializer variant that reads beamables through materializeValueUnsafe, passing a function
 * that asks the ValueReader for an object of the requested class with ANY_GENERIC_READERS. The
 * graph form brackets that read between startObjectGraph and endObjectGraph, while the
 * single-object form reads inside whatever graph state already exists.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty._internal.MaterializerMethods;
import com.calnolio.base.scotty._internal.ObjectDecoder;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface UnsafeMaterializer extends MaterializerMethods<UnsafeMaterializer> {

    /**
     * Reads a whole object graph rooted at an object of the given class without the safety checks.
     * Use with caution!
     */
    default <T extends Beamable> T materializeObjectGraphUnsafe(@NotNull Class<T> objectClass) throws IOException {
        // Rejects nesting: the previous graph must be ended before another one starts.
        Checks.checkState(!isObjectGraphInProgress());
        startObjectGraph();
        T t = materializeValueUnsafe(reader -> reader.readBeamable(objectClass, ObjectDecoder.ANY_GENERIC_READERS));
        endObjectGraph();
        return t;
    }

    default <T extends Beamable> T materializeObjectUnsafe(@NotNull Class<T> objectClass) throws IOException {
        return materializeValueUnsafe(reader -> reader.readBeamable(objectClass, ObjectDecoder.ANY_GENERIC_READERS));
    }

    <T> T materializeValueUnsafe(IoFunction<ValueReader, T> valueMaterializer) throws IOException;

}
