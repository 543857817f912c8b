/*
 * Offers one accessor per kind of objectbased value, each returning the change manager for that
 * kind, alongside a Uuid. Each primitive list type has its own accessor; for example, an
 * ObjectbasedIntList's operations are declared by the manager from intListChangeManager.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.misc.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * An Objectbase provides the change managers for objectbased beamable objects, collections and solos.
 */
public interface Objectbase {

    @NotNull Uuid uuid();

    BeamableChangeManager beamableChangeManager();

    CustomBeamableCollectionChangeManager customBeamableCollectionChangeManager();

    ListChangeManager listChangeManager();

    SetChangeManager setChangeManager();

    MapChangeManager mapChangeManager();

    SoloChangeManager soloChangeManager();

    BooleanListChangeManager booleanListChangeManager();

    LongListChangeManager longListChangeManager();

    IntListChangeManager intListChangeManager();

    DoubleListChangeManager doubleListChangeManager();

    ByteListChangeManager byteListChangeManager();

}
