/*
 * Base for beamable replications of change events. It keeps the old and new revisions, copied from
 * a live event or read back from a beam stream, and checks them through BEAM_INFO. Subclasses use
 * the beam and materialize helpers to turn an IList into a self-contained byte list and back. Both
 * directions share one layout inside a single object graph: a version marker of 1, the element
 * count, then one value per element.
 */
package com.calnolio.base.collection._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.io.ram.RRamTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.SafeMaterializer;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractChangeEventReplicationImpl extends FacelessBeamableValue {

    /**
     * The registered check calls invalidRevisionMessage; a null result means the instance is
     * valid, and a string describes why it is not.
     */
    public static final BeamInfo<AbstractChangeEventReplicationImpl> BEAM_INFO = BeamInfo
            .ofAbstract(AbstractChangeEventReplicationImpl.class, 779, 3809)
            .check(AbstractChangeEventReplicationImpl::invalidRevisionMessage)
            .build();

    protected final int oldRevision;
    protected final int newRevision;

    protected AbstractChangeEventReplicationImpl(@NotNull ChangeEvent<?, ?> event) {
        this.oldRevision = event.oldRevision();
        this.newRevision = event.newRevision();

        // Validation runs only after both revision fields are assigned, so the check sees the
        // final values.
        BEAM_INFO.validate(this);
    }

    protected AbstractChangeEventReplicationImpl(BeamableObjectReader reader) throws IOException {
        super(reader);

        // The two ints are read in the order $write emits them, old revision first and then new;
        // changing either side alone would swap the revisions.
        ValueReader vreader = reader.position("oldRevision");
        this.oldRevision = vreader.readInt();
        this.newRevision = vreader.readInt();

        // This mirrors the event constructor, so a replication read from a stream passes the same
        // revision check.
        reader.validate(this, BEAM_INFO);
    }

    protected static void $write(
            ValueWriter writer,
            AbstractChangeEventReplicationImpl rep
    ) throws IOException {
        writer.writeInt(rep.oldRevision).writeInt(rep.newRevision);
    }

    protected final IByteList beamAnyList(
            IList<?> list
    ) {
        return beamItemList(list, ValueWriter::writeAny);
    }

    protected final <ANY> IList<ANY> materializeAnyList(IByteList data) {
        // The cast is unchecked, so the caller's ANY must match the element types that were
        // beamed.
        return (IList<ANY>) materializeItemList(data, ValueReader::readAny);
    }

    protected final <E> IByteList beamItemList(
            IList<E> list,
            GenericWriter<E> writer
    ) {
        WRamTunnel ramTunnel = RamTunnels.of();

        try {
            // The marker 1 and the size are written before the elements so materializeItemList can
            // verify the format and presize its builder.
            Transporter transporter = Scotty
                    .newTransporter(
                            TransporterSettings.Version.V9,
                            TransporterSettings.Encoding.BINARY,
                            ramTunnel
                    )
                    .startObjectGraph()

                    .beamValue(vw -> vw.writeInt(1)) // for version
                    .beamValue(vw -> vw.writeInt(list.size()));

            for (E e : list) {
                transporter.beamValue(vw -> writer.write(vw, e));
            }

            // The object graph is ended and the transporter closed before the tunnel's bytes are
            // taken.
            transporter.endObjectGraph().close();

            return IByteList.ofRemaining(ramTunnel.start());
        } catch (IOException e) {
            // Any IOException is rethrown as an unchecked IllegalStateException, so callers of
            // these helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    protected final <E> IList<E> materializeItemList(
            IByteList data,
            GenericReader<E> reader
    ) {
        RRamTunnel ramTunnel = RamTunnels.wrap(data);
        try {
            SafeMaterializer materializer = Scotty
                    .newMaterializer(
                            ramTunnel
                    )
                    .startObjectGraph();

            int v = materializer.materializeValue(ValueReader::readInt);
            // Any marker other than 1 means the data was not written by beamItemList and aborts
            // materialization.
            if (v != 1) {
                throw new ShouldNeverHappenException();
            }

            int expectedSize = materializer.materializeValue(ValueReader::readInt);
            IListBuilder<E> listBuilder = IListBuilder.ofInitialCapacity(expectedSize);

            // Exactly the count read above is consumed, so the element values must follow the size
            // with nothing between them.
            for (int i = 0; i < expectedSize; i++) {
                listBuilder.inject(materializer.materializeValue(reader::read));
            }

            materializer.endObjectGraph().close();

            return listBuilder.build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String invalidRevisionMessage() {
        // A revision equal to UNKNOWN_REVISION passes, but anything lower fails. For example, old
        // 3 and new 4 yield null, while an old revision below UNKNOWN_REVISION yields the message.
        if (oldRevision >= RCollection.UNKNOWN_REVISION && newRevision >= RCollection.UNKNOWN_REVISION) {
            return null;
        } else {
            return String.format("invalid revisions, old (%s), new (%s)) ", oldRevision, newRevision);
        }
    }
}
