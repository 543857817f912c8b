/*
 * Describes the field layout of one class as it appears in a tunnel, so reading can compare it
 * with the locally registered definition. One constructor takes an explicit field list. The other
 * derives the list from the local definition's leading mandatory fields and checks it against a
 * beamed count. Both record whether the tunnel carries fewer fields than the local definition,
 * which isShortForm() reports.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.io.IOException;

final class ObjectShapeDef extends BeamableDefHolder {
    final boolean lenient;
    final IList<FieldEntry> fieldEntries;
    final int fieldCount;
    private final boolean usesShortForm;

    /**
     * The first lenient goes to the superclass, while the stored lenient field comes from
     * isLenient.
     */
    ObjectShapeDef(boolean lenient, int vendorId, int classId, boolean isLenient, IList<FieldEntry> fieldEntries) throws IOException {
        super(lenient, vendorId, classId, "?");
        this.lenient = isLenient;
        this.fieldEntries = fieldEntries;
        this.fieldCount = this.fieldEntries.size();

        // Stays false when no local definition exists. For example, 2 tunnel fields against a
        // local fieldCount of 3 gives true.
        this.usesShortForm = this.beamableDef != null && this.fieldCount < this.beamableDef.fieldCount;
    }

    ObjectShapeDef(boolean lenient, int vendorId, int classId, int mandatoryFieldCount) throws IOException {
        super(lenient, vendorId, classId, "?");
        if (beamableDef == null) {
            throw new IOException("No beamableDef found for vendorId " + vendorId + " and classId " + classId);
        }
        this.lenient = false;

        IListBuilder<FieldEntry> fieldsBuilder = IListBuilder.of();

        // collect the leading mandatory fields (since == 0)
        FieldNode fieldNode = this.beamableDef.firstField;
        // Stops at the first field with since != 0, so mandatory fields are only those before any
        // versioned field. For since values 0,0,1,0 it takes two.
        while (fieldNode != null && fieldNode.field.since == 0) {
            fieldsBuilder.inject(new FieldEntry(fieldNode.field.type.getName(), fieldNode.field.fieldInMessageName));
            fieldNode = fieldNode.next;
        }

        this.fieldEntries = fieldsBuilder.build();
        this.fieldCount = this.fieldEntries.size();
        // A mismatch means the sender and receiver disagree on the mandatory layout, and reading
        // cannot continue.
        if (mandatoryFieldCount != this.fieldCount) {
            throw new IOException(
                    "beamed mandatory field count (" + mandatoryFieldCount + ") doesn't match " +
                            "beamable def mandatory field count (" + this.fieldCount + ") for vendorId " + vendorId + " and classId " + classId
            );
        }
        this.usesShortForm = this.fieldCount < this.beamableDef.fieldCount;
    }

    boolean isShortForm() {
        return this.usesShortForm;
    }
}
