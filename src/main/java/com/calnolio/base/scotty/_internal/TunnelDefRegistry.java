/*
 * Records each class definition announced in one tunnel, keyed by its tunnel class number, and
 * rejects duplicates as tunnel corruption. Both create methods register the vendor/class pair
 * first, then build an ObjectShapeDef, then store it under its class number. A repeated pair
 * therefore fails before any definition is constructed. findDef later resolves class numbers met
 * while reading.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.sugar.DuplicateElementException;

import java.io.IOException;
import java.util.NoSuchElementException;

final class TunnelDefRegistry {
    private final RParticleTunnel tunnel;
    /**
     * Holds BeamRegistry.key(vendorId, classId) for every pair seen in this tunnel, so each pair
     * may be defined only once.
     */
    private final WSet<Long> registeredIds = WSet.of();
    private final WMap<Integer, ObjectShapeDef> defsByClassNo = WMap.of();

    TunnelDefRegistry(RParticleTunnel tunnel) {
        this.tunnel = tunnel;
    }

    ObjectShapeDef createDefFromList(boolean faceless, int vendorId, int classId, int tunnelClassNo, boolean lenient, IList<FieldEntry> fieldEntries) throws IOException {
        this.registerBeamId(vendorId, classId);
        ObjectShapeDef shapeDef = new ObjectShapeDef(faceless, vendorId, classId, lenient, fieldEntries);
        this.registerClassNo(vendorId, classId, tunnelClassNo, shapeDef);
        return shapeDef;
    }

    ObjectShapeDef createDefFromCount(boolean faceless, int vendorId, int classId, int tunnelClassNo, int mandatoryFieldCount) throws IOException {
        this.registerBeamId(vendorId, classId);
        ObjectShapeDef shapeDef = new ObjectShapeDef(faceless, vendorId, classId, mandatoryFieldCount);
        this.registerClassNo(vendorId, classId, tunnelClassNo, shapeDef);
        return shapeDef;
    }

    ObjectShapeDef findDef(int tunnelClassNo) throws IOException {
        try {
            return this.defsByClassNo.get(tunnelClassNo);
        } catch (NoSuchElementException e) {
            throw new CorruptTunnelException(this.tunnel, "beamableDef not found for classNo  " + tunnelClassNo, e);
        }
    }

    private void registerBeamId(int vendorId, int classId) throws IOException {
        try {
            this.registeredIds.inject(BeamRegistry.key(vendorId, classId));
        } catch (DuplicateElementException e) {
            throw new CorruptTunnelException(this.tunnel, "duplicate beamableDef in tunnel:" + BeamId.toString(vendorId, classId, true), e);
        }
    }

    private void registerClassNo(int vendorId, int classId, int tunnelClassNo, ObjectShapeDef shapeDef) throws IOException {
        try {
            // -1 means: use the next free class number
            this.defsByClassNo.inject(
                    tunnelClassNo == -1 ? this.defsByClassNo.size() : tunnelClassNo,
                    shapeDef
            );
        } catch (DuplicateElementException e) {
            throw new CorruptTunnelException(this.tunnel, "duplicate classNo in tunnel: " + BeamId.toString(vendorId, classId, true) + ", classNo is " + tunnelClassNo);
        }
    }
}
