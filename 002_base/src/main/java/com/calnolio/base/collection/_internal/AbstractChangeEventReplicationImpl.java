/*
 * Serializable replica of a change event that carries only its old and new revision numbers, plus
 * helpers that let subclasses pack lists into bytes and read them back. One constructor copies the
 * revisions from a ChangeEvent and the other reads them from a BeamableObjectReader. Both end by
 * validating against BEAM_INFO, whose registered check is checkRevisions. $write emits the two
 * ints that the reader constructor consumes. beamItemList and materializeItemList are a matched
 * pair sharing one layout: a format version, the element count, then one beamed value per element.
 */
package com.calnolio.base.collection._internal;

import com.calnolio.base.collection.ChangeEvent;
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

    // region.beam-info

    public static final BeamInfo<AbstractChangeEventReplicationImpl> BEAM_INFO = BeamInfo.ofAbstract(AbstractChangeEventReplicationImpl.class, 779, 3809)
            .check(AbstractChangeEventReplicationImpl::checkRevisions)
            .build();

    // endregion

    protected final int oldRevision, newRevision;

    protected AbstractChangeEventReplicationImpl(@NotNull ChangeEvent<?, ?> changeEvent) {
        this.oldRevision = changeEvent.oldRevision();
        this.newRevision = changeEvent.newRevision();

        // Runs after both fields are set, so checkRevisions sees the final values and a revision
        // below -1 is reported here.
        BEAM_INFO.validate(this);
    }

    protected AbstractChangeEventReplicationImpl(BeamableObjectReader reader) throws IOException {
        super(reader);

        // Reading starts at the field named oldRevision. The two readInt calls must keep the order
        // that $write uses, old then new, or the values come back swapped.
        ValueReader b = reader.position("oldRevision");

        this.oldRevision = b.readInt();
        this.newRevision = b.readInt();

        reader.validate(this, BEAM_INFO);
    }

    protected static void $write(ValueWriter b, AbstractChangeEventReplicationImpl it) throws IOException {

        b
                .writeInt(it.oldRevision)
                .writeInt(it.newRevision)
        ;
    }

    /**
     * Writes each element with writeAny, so the bytes must be read back with materializeAnyList,
     * which uses readAny.
     */
    protected final IByteList beamAnyList(IList<?> list) {
        return beamItemList(list, ValueWriter::writeAny);
    }

    @SuppressWarnings("unchecked")
    protected final <ANY> IList<ANY> materializeAnyList(IByteList beamedList) {
        return (IList<ANY>) materializeItemList(beamedList, ValueReader::readAny);
    }

    protected final <E> IByteList beamItemList(IList<E> list, GenericWriter<E> itemWriter) {
        WRamTunnel tunnel = RamTunnels.of();
        try (Transporter t = Scotty.newTransporter(TransporterSettings.Version.V9,
                TransporterSettings.Encoding.BINARY, tunnel)) {

            t.startObjectGraph()
                    // version of the beam format:
                    .beamValue(w -> w.writeInt(1))
                    .beamValue(w -> w.writeInt(list.size()));

            for (E elem : list) {
                t.beamValue(bvw -> itemWriter.write(bvw, elem));
            }

            // The graph is ended and the transporter closed before the tunnel's bytes are taken
            // below.
            t.endObjectGraph().close();

            return IByteList.ofRemaining(tunnel.start());
        } catch (IOException e) {
            // An IOException becomes an unchecked IllegalStateException, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    protected final <E> IList<E> materializeItemList(IByteList beamedList, GenericReader<E> itemReader) {
        RRamTunnel tunnel = RamTunnels.wrap(beamedList);
        try (SafeMaterializer m = Scotty.newMaterializer(tunnel)) {

            m.startObjectGraph();

            int version = m.materializeValue(ValueReader::readInt);
            // Any format version other than 1, the only one beamItemList writes, is rejected.
            if (version != 1) {
                throw new ShouldNeverHappenException();
            }

            int len = m.materializeValue(ValueReader::readInt);
            // The stored count sets the builder's initial capacity, and exactly that many values
            // are then read, one per element.
            IListBuilder<E> b = IListBuilder.ofInitialCapacity(len);
            for (int i = 0; i < len; i++) {
                b.inject(m.materializeValue(itemReader::read));
            }

            m.endObjectGraph().close();

            return b.build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when both revisions are valid and a message otherwise. -1 is the lowest
     * accepted value, so old -1 with new 0 passes, while old -2 yields a message.
     */
    private String checkRevisions() {

        if (oldRevision < -1
                || newRevision < -1
        ) {
            return String.format("invalid revisions, old (%s), new (%s)) ",
                    oldRevision, newRevision);
        }

        return null;
    }
}
