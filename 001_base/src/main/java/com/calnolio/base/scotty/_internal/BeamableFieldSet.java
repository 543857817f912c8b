/*
 * Describes the fields that arrived for one beamable class and whether legacy values must fill in
 * mandatory fields the stream lacks. The list-based constructor accepts an unknown def. The other
 * constructor requires the def, rebuilds the original fields from it, and checks them against the
 * beamed mandatory count.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.io.IOException;

final class BeamableFieldSet extends DefinitionBase
{
    final IList<FieldEntry> fields;
    final int count;
    final boolean optional;
    private final boolean legacyNeeded;

    // legacy values are needed when fewer fields are present than the def declares as mandatory
    BeamableFieldSet(boolean particle, int vendorId, int classId, boolean optional,
            IList<FieldEntry> fields)
            throws IOException
    {
        super(particle, vendorId, classId, "?");
        this.optional = optional;

        this.fields = fields;
        count = fields.size();
        // def comes from DefinitionBase; with no def there is nothing to compare, so legacy is not
        // needed. For example, 3 fields against 5 mandatory needs legacy.
        legacyNeeded = def != null && count < def.mandatoryCount;
    }

    BeamableFieldSet(boolean particle, int vendorId, int classId, int beamedMandatory)
            throws IOException
    {
        super(particle, vendorId, classId, "?");
        // The field list below is rebuilt from the def, so this constructor cannot work without
        // one.
        if (def == null) {
            throw new IOException("No beamableDef found for vendorId " + vendorId + " and classId " + classId);
        }

        optional = false;

        IListBuilder<FieldEntry> builder = IListBuilder.of();

        // collect the fields present from the start (since == 0)
        for (FieldChain chain = def.chain; chain != null; chain = chain.next) {
            // Only fields with since 0 are counted; a chain with since values 0, 0, 2 yields count
            // 2.
            if (chain.field.since != 0) continue;
            builder.inject(new FieldEntry(chain.field.owner.getName(), chain.field.type));
        }

        fields = builder.build();
        count = fields.size();
        // A mismatch means the stream and the local def disagree on the original field layout.
        if (beamedMandatory != count) {
            throw new IOException("beamed mandatory field count (" + beamedMandatory +
                    ") doesn't match beamable def mandatory field count (" + count + ") for vendorId " +
                    vendorId + " and classId " + classId); }

        legacyNeeded = count < def.mandatoryCount;
    }

    boolean needsLegacy() { return legacyNeeded; }
}
