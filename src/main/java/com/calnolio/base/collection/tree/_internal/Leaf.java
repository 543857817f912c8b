/*
 * Leaf is a childless tree node that has only its payload. It serializes, reads and validates just
 * the fields it inherits from Node, and copying it creates a new leaf with a mapped payload.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.tree.WLeaf;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class Leaf<@NotNull E> extends Node<E> implements WLeaf<E> {
	public static final BeamInfo<Leaf> BEAM_INFO = BeamInfo.ofInternal(Leaf.class, WLeaf.BEAM_INFO, 779, 4737);

	public Leaf(final @NotNull E payload) {
		super(payload);
		BEAM_INFO.validate(this);
	}

	public Leaf(final @NotNull BeamableObjectReader reader, final GenericReader[] readers) throws IOException {
		super(reader, readers);
		reader.validate(this, BEAM_INFO);
	}

	/**
	 * A leaf adds no fields of its own, so only the Node fields are written.
	 */
	static void writeTo(final Leaf<?> self, final ValueWriter writer, final GenericWriter[] writers) throws IOException {
		Node.writeTo(self, writer, writers);
	}

	@Override public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	/**
	 * No subtree has to be copied, so only the payload is mapped into a new leaf.
	 */
	@Override @NotNull <TARGET> Node<TARGET> mapPayload(final @NotNull Function<? super E, TARGET> payloadMapping) {
		return new Leaf<>(payloadMapping.apply(payload()));
	}
}
