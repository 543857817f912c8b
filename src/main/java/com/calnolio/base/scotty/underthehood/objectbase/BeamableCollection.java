/*
 * Base for collections that keep a persisted revision number and a transient listener array, both
 * reachable through the index-based field access of objectbased objects. Field indices below the
 * superclass's static count go to the superclass, and the next two map to revision and listeners.
 * Revision is read from the reader by name and written back by $write, and both constructors
 * reject values below -1. equals and hashCode take a revision snapshot and pass it to
 * checkForConcurrentModification after delegating to equals0 and hashCode0.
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
 * Base class for collections which implement transactional functionality.
 */
public abstract class BeamableCollection<CM extends ChangeManager<?>>
        extends PersistentBeamableValue
        implements ObjectbasedCollection<CM> {
    public static final BeamInfo<BeamableCollection> BEAM_INFO = BeamInfo.ofAbstract(BeamableCollection.class, 779,
            4739);
    /**
     * Offset where this class's own field indices begin; the index layout of every subclass builds
     * on the count returned below.
     */
    private static final int superStaticFieldCount = PersistentBeamableValue._txn_staticFieldCount();

    //instance fields

    private int revision;
    @NotNull
    private transient Object @Nullable [] listeners;

    //instance fields end

    protected BeamableCollection() {
        // An int field starts at 0, so a fresh collection always passes this check.
        checkRevision();
    }

    protected BeamableCollection(BeamableObjectReader in)
            throws IOException {
        super(in);
        // The revision is read by its name, and a stored value below -1 makes checkRevision throw.
        this.revision = in.position("revision").readInt();
        checkRevision();
    }

    protected static void $write(BeamableCollection<?> self, ValueWriter out)
            throws IOException {
        // Only the revision is written; listeners are transient and are not part of the written
        // form.
        out.writeInt(self.revision());
    }

    protected static int _txn_staticFieldCount() {
        // Adds two for revision and listeners; for example, if the superclass reports 5, revision
        // is index 5 and listeners is index 6.
        return superStaticFieldCount + 2;
    }

    @Override
    public Object _getFieldValue(int fieldIndex) {
        if (fieldIndex < superStaticFieldCount) {
            return super._getFieldValue(fieldIndex);
        }
        // Subtracting the offset maps own fields to 0 and 1, so index superStaticFieldCount+1
        // returns listeners; indices past that throw.
        switch (fieldIndex - superStaticFieldCount) {
            case 0:
                return revision;
            case 1:
                return listeners;
            default:
                throw new ShouldNeverHappenException();
        }
    }

    @Override
    public void _setFieldValue(int fieldIndex, Object fieldValue) {
        if (fieldIndex < superStaticFieldCount) {
            super._setFieldValue(fieldIndex, fieldValue);
            return;
        }
        switch (fieldIndex - superStaticFieldCount) {
            case 0:
                // Unboxing a null fieldValue here throws a NullPointerException, and a non-Integer
                // value throws ClassCastException.
                this.revision = (int) fieldValue;
                return;
            case 1:
                this.listeners = (Object[]) fieldValue;
                return;
            default:
                throw new ShouldNeverHappenException();
        }
    }

    @Override
    public final int _revision() {
        return revision;
    }

    @Override
    public final void _setRevision(int revision) {
        // The stored value comes from toPrivateRevision, which combines the current and the passed
        // revision rather than taking the argument as is.
        this.revision = InternalCollectionSugar.toPrivateRevision(this.revision, revision);
    }

    @Override
    public final void _setListeners(Object[] listeners) {
        this.listeners = listeners;
    }

    @Override
    @NotNull
    public final Object @Nullable [] _listeners() {
        return listeners;
    }

    public final int calcNextRevision() {
        return InternalCollectionSugar.calcNextPublicRevision(revision());
    }

    @Override
    @NoSuperJava
    public final boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // The revision is captured before comparing so that the finally block can check it even if
        // equals0 throws.
        int rev = revision();
        try {
            return equals0(that);
        } finally {
            checkForConcurrentModification(rev);
        }
    }

    @Override
    @NoSuperJava
    public final int hashCode() {
        int rev = revision();
        try {
            return hashCode0();
        } finally {
            checkForConcurrentModification(rev);
        }
    }

    private void checkRevision() {
        // The lowest revision allowed is -1, and anything lower fails as an illegal argument.
        Checks.checkArgument(revision >= -1, "invalid revision %s", revision);
    }
}
