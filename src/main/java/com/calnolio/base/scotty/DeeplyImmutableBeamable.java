package com.calnolio.base.scotty;

import com.calnolio.base.superjava.DeeplyImmutable;

/**
 * A guarantee that any entity transitively referenced by that object is beamable.
 */
public interface DeeplyImmutableBeamable extends DeeplyImmutable, Beamable {

    // check that your changed class still is deeply immutable by performing a code inspection

}
