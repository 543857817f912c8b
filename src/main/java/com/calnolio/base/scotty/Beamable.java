package com.calnolio.base.scotty;

import com.calnolio.base.scotty._internal.BeamableSugar;

public interface Beamable {

    default String debugInfo() {
        return BeamableSugar.debugInfo(this);
    }

    /**
     * Must be overridden by beamable classes; the default implementation throws.
     */
    default BeamId beamId() {
        throw new IllegalStateException("beamId() must be overridden in " + getClass().getName());
    }
}
