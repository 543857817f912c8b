/*
 * Abstract base for Objectbase collections that adds a revision counter and a transient listeners
 * array to the stored id. When a collection is deserialized, the revision is read from the
 * reader's "revision" position, and $write writes it back out. Both constructors check that the
 * revision is at least -1. Indexed field access continues the parent's numbering: the parent's
 * fields come first, then revision, then listeners. equals and hashCode capture the revision
 * before calling equals0 or hashCode0 and check it afterwards for concurrent modification.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection._internal.InternalCollectionSugar;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for Objectbase collections (i.e. {@link ObjectbasedCollection}s).
 */
public abstract class BeamableCollection<CM extends ChangeManager<?>>
        extends PersistentBeamableValue
        implements ObjectbasedCollection<CM> {
    public static final BeamInfo<BeamableCollection> BEAM_INFO =
            BeamInfo.ofAbstract(
                    BeamableCollection.class,
                    779,
                    4739
            );


    protected BeamableCollection() {
        super();
        // A new instance starts at revision 0, which passes the check.
        validateRevision();
    }

    protected BeamableCollection(BeamableObjectReader reader)
            throws IOException {
        super(reader);

        // The revision is validated on the next line, so a value below -1 in the stream makes
        // deserialization fail.
        revision = reader.position("revision").readInt();
        validateRevision();
    }


    protected static void $write(
            BeamableCollection<?> self, ValueWriter writer)
            throws IOException {
        // Only the revision is written at this level. The listeners and the id are transient.
        writer.writeInt(self.revision());
    }


    // STORAGE STUFF!

    private static final int parentFieldCount =
            PersistentBeamableValue._txn_staticFieldCount();

    /**
     * Worked example: the parent returns 1, so this returns 3. Revision is index 1 and listeners
     * is index 2.
     */
    protected static int _txn_staticFieldCount() {
        return parentFieldCount + 1/*revision*/ + 1/*listeners*/;
    }

    @Override
    public Object _getFieldValue(int fieldIndex) {
        // Indexes below the parent's count go to PersistentBeamableValue, so index 0 still returns
        // the id.
        if (fieldIndex < parentFieldCount)
            return super._getFieldValue(fieldIndex);

        // Subtracting the parent count maps index 1 to case 0 (revision) and index 2 to case 1
        // (listeners).
        switch (fieldIndex - parentFieldCount) {
        case 0:
            return revision;
        case 1:
            return listeners;
        default:
            throw new ShouldNeverHappenException();
        }
    }

    @Override
    public void _setFieldValue(int fieldIndex, Object value) {
        if (fieldIndex < parentFieldCount) {
            super._setFieldValue(fieldIndex, value);
            return;
        }

        switch (fieldIndex - parentFieldCount) {
        case 0:
            // The value is stored as given, without the conversion that _setRevision applies.
            revision = (int) value;
            break;
        case 1:
            listeners = (Object[]) value;
            break;
        default:
            throw new ShouldNeverHappenException();
        }
    }


    // BOILERPLATE :3

    private int revision;

    private transient @SuppressWarnings("NotNullFieldNotInitialized")
    @NotNull Object @Nullable [] listeners;


    // COLLECTION SUGAR STUFF!

    @Override
    public final int _revision() {
        return revision;
    }

    @Override
    public final void _setRevision(int revision) {
        // The value passed in is not stored directly. toPrivateRevision derives the stored value
        // from the current revision and the new one.
        this.revision = InternalCollectionSugar.toPrivateRevision(this.revision, revision);
    }

    @Override
    public final void _setListeners(Object @Nullable [] listeners) {
        this.listeners = listeners;
    }

    @Override
    public final @NotNull Object @Nullable [] _listeners() {
        return listeners;
    }

    public final int calcNextRevision() {
        // This only computes a value from revision(). The stored revision does not change.
        return InternalCollectionSugar.calcNextPublicRevision(revision());
    }

    public @NoSuperJava final boolean equals(Object other) {
        if (other == this)
            return true;
        if (other == null)
            return false;

        // The revision is captured before comparing, so the finally block checks for a change made
        // during equals0 even when equals0 throws.
        int startRev = revision();
        try {
            return equals0(other);
        } finally {
            checkForConcurrentModification(startRev);
        }
    }

    public @NoSuperJava final int hashCode() {
        // Same pattern as equals: the revision taken here is checked again after hashCode0 returns
        // or throws.
        int startRev = revision();
        try {
            return hashCode0();
        } finally {
            checkForConcurrentModification(startRev);
        }
    }


    private void validateRevision() {
        // -1 is the lowest accepted revision. Anything smaller throws, and the message includes
        // the value.
        Checks.checkArgument(revision >= -1,
                "invalid revision %s", Integer.valueOf(revision)
        );
    }
}
