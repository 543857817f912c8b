package com.calnolio.base.scotty._internal;

import java.io.IOException;

final class FlaggedDef extends BeamableDefHolder {
    private final boolean flagged;

    FlaggedDef(boolean lenient, int vendorId, int classId, String fieldInMessageName) throws IOException {
        super(lenient, vendorId, classId, fieldInMessageName);
        this.flagged = beamableDef != null && beamableDef.flagged;
    }

    boolean isFlagged() {
        return this.flagged;
    }
}
