/*
 * Adds a flag, copied once from the looked-up definition, to the lookup.
 */
package com.calnolio.base.scotty._internal;

import java.io.IOException;

final class FlaggedDef extends BeamableDefHolder {
    private final boolean flagged;

    FlaggedDef(boolean lenient, int vendorId, int classId, String className) throws IOException {
        super(lenient, vendorId, classId, className);
        // After a lenient miss beamableDef is null, so flagged becomes false.
        this.flagged = beamableDef != null && beamableDef.flagged;
    }

    boolean isFlagged() {
        return this.flagged;
    }
}
