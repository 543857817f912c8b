/*
 * Keeps the old and new revision numbers of a change event in a form the Scotty framework can
 * write and read back. It also gives subclasses helpers that pack a list into a standalone byte
 * list and unpack it again. A replication is built either from a live ChangeEvent or from a
 * BeamableObjectReader, and both paths finish by validating against BEAM_INFO. $write and the
 * reader constructor must agree on field order: old revision first, then new. beamItemList and
 * materializeItemList share one layout: a marker, an element count, then one value per element.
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

/**
 * Base class for beamable replications of change events, carrying the old and the new revision.
 * @see com.calnolio.base.collection.ChangeEvent
 */
public abstract class AbstractChangeEventReplicationImpl extends FacelessBeamableValue {

	/**
	 * The check installs revisionError as the rule that the validate calls in both constructors
	 * apply.
	 */
	public static final BeamInfo<AbstractChangeEventReplicationImpl> BEAM_INFO=BeamInfo.ofAbstract(AbstractChangeEventReplicationImpl.class, 779, 3809)
			.check(AbstractChangeEventReplicationImpl::revisionError)
			.build();

	protected AbstractChangeEventReplicationImpl(@NotNull ChangeEvent<?, ?> change) {
		oldRevision=change.oldRevision();
		newRevision=change.newRevision();
		// Validation runs only after both fields are assigned, because the check reads them.
		BEAM_INFO.validate(this);
	}

	protected AbstractChangeEventReplicationImpl(BeamableObjectReader reader) throws IOException {
		super(reader);
		// Reads the two ints in the order $write emits them. Swapping either side would silently
		// exchange the old and new revisions.
		ValueReader $=reader.position("oldRevision");
		this.oldRevision=$.readInt();
		this.newRevision=$.readInt();
		reader.validate(this, BEAM_INFO);
	}

	protected static void $write(ValueWriter writer, AbstractChangeEventReplicationImpl value) throws IOException {
		writer.writeInt(value.oldRevision).writeInt(value.newRevision);
	}

	protected final int oldRevision;
	protected final int newRevision;

	/**
	 * writeAny is used for every element; materializeAnyList is the matching reader with readAny.
	 */
	protected final IByteList beamAnyList(IList<?> list) {
		return beamItemList(list, ValueWriter::writeAny);
	}

	protected final <ELEMENT> IList<ELEMENT> materializeAnyList(IByteList bytes) {
		return materializeItemList(bytes, ValueReader::readAny);
	}

	protected final <ELEMENT> IByteList beamItemList(IList<ELEMENT> list, GenericWriter<ELEMENT> beamer) {
		// Output collects in an in-memory tunnel, and its contents become the returned byte list.
		WRamTunnel tunnel=RamTunnels.of();
		try {
			// Writes marker 1, then the element count, then one value per element. For a list [a,
			// b] the values are 1, 2, a, b, and materializeItemList reads that same sequence.
			Transporter transporter=Scotty.newTransporter(
					TransporterSettings.Version.V9,
					TransporterSettings.Encoding.BINARY,
					tunnel)
					.startObjectGraph()
					.beamValue((w) -> w.writeInt(1))
					.beamValue((w) -> w.writeInt(list.size()));
			for (ELEMENT element : list) {
				transporter.beamValue((w) -> beamer.write(w, element));
			}
			// The graph is ended and the transporter closed before the bytes are taken from the
			// tunnel.
			transporter.endObjectGraph().close();
			return IByteList.ofRemaining(tunnel.start());
		} catch (IOException impossible) {
			// Scotty declares IOException, but this code treats writing to RAM as unreachable and
			// rethrows it unchecked.
			throw new IllegalStateException(impossible);
		}
	}

	protected final <ELEMENT> IList<ELEMENT> materializeItemList(IByteList bytes, GenericReader<ELEMENT> materializer) {
		RRamTunnel tunnel=RamTunnels.wrap(bytes);
		try {
			SafeMaterializer sm=Scotty.newMaterializer(tunnel).startObjectGraph();
			int v=sm.materializeValue(ValueReader::readInt);
			// format version written by beamItemList
			if (v!=1) {
				throw new ShouldNeverHappenException();
			}
			int size=sm.materializeValue(ValueReader::readInt);
			// The stored count sizes the builder and bounds the loop, so exactly that many values
			// are read after the marker.
			IListBuilder<ELEMENT> builder=IListBuilder.ofInitialCapacity(size);
			for (int i=0; i<size; ++i) {
				builder.inject(sm.materializeValue(materializer::read));
			}
			sm.endObjectGraph().close();
			return builder.build();
		} catch (IOException impossible) {
			throw new IllegalStateException(impossible);
		}
	}

	/**
	 * Returns null when both revisions are -1 or greater, and a message otherwise. For example,
	 * old -2 with new 5 yields a message, while old -1 with new 0 yields null.
	 */
	private String revisionError() {
		if (oldRevision<-1) {
			return String.format("invalid revisions, old (%s), new (%s)) ", oldRevision, newRevision);
		}
		if (newRevision<-1) {
			return String.format("invalid revisions, old (%s), new (%s)) ", oldRevision, newRevision);
		}
		return null;
	}
}
