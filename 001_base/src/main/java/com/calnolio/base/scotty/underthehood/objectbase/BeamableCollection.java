/*
 * Abstract persistent base for collections that holds a private revision counter and a transient
 * listener array. The revision is read and written through the beam reader and writer, and both
 * fields are exposed by index to the generic field accessors. Field indexes continue after the
 * superclass's indexes. equals and hashCode delegate to equals0 and hashCode0, then check the
 * revision taken before the call.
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

public abstract class BeamableCollection<CM extends ChangeManager<?>> extends PersistentBeamableValue implements ObjectbasedCollection<CM> {
	public static final BeamInfo<BeamableCollection> BEAM_INFO = BeamInfo.ofAbstract(BeamableCollection.class, 779, 4739);
	/**
	 * Superclass field count; this class's own fields are numbered from here.
	 */
	private static final int baseFieldCount = PersistentBeamableValue._txn_staticFieldCount();
	
	private int privateRevision;
	@NotNull
	private transient Object @Nullable [] listeners;

	protected BeamableCollection() {
		checkRevision();
	}

	protected BeamableCollection(BeamableObjectReader reader) throws IOException {
		super(reader);

		// The constructor throws if the stored revision is below -1.
		privateRevision = reader.position("revision").readInt();
		checkRevision();
	}

	protected static void $write(BeamableCollection<?> collection, ValueWriter writer) throws IOException {
		// Only the revision is persisted; listeners are transient and never written.
		writer.writeInt(collection.revision());
	}

	protected static int _txn_staticFieldCount() {
		// Two own fields follow the base ones: with a base count of 5, revision is index 5,
		// listeners is index 6, and subclasses start at 7.
		return baseFieldCount + 2;
	}

	@Override
	public Object _getFieldValue(final int fieldNumber) {	// :SuperJava
		if(fieldNumber < baseFieldCount)
			return super._getFieldValue(fieldNumber);

		switch(fieldNumber - baseFieldCount) {
			case 0: return privateRevision;
			case 1: return listeners;
			default: throw new ShouldNeverHappenException();
		}
	}

	@Override
	public void _setFieldValue(final int fieldNumber, final Object value) {	// :SuperJava
		if(fieldNumber < baseFieldCount) {
			super._setFieldValue(fieldNumber, value);
			return;
		}

		switch(fieldNumber - baseFieldCount) {
			// The Integer cast unboxes, so a null value throws NullPointerException.
			case 0: privateRevision					= (Integer) value; return;
			case 1: listeners 						= (Object[]) value;	return;
			default: throw new ShouldNeverHappenException();
		}
	}

	@Override
	public final int _revision() {
		return privateRevision;
	}
	
	@Override
	public final void _setRevision(final int privateRevision) {
		// The stored value is derived from both the old and the requested revision rather than
		// assigned directly.
		this.privateRevision = InternalCollectionSugar.toPrivateRevision(this.privateRevision, privateRevision);
	}

	@Override
	public final void _setListeners(final Object[] listeners) {
		this.listeners = listeners;
	}

	@Override
	@NotNull
	public final Object @Nullable [] _listeners() {
		return listeners;
	}

	/**
	 * Returns the next revision identifier.
	 *
	 * @return next revision identifier
	 */
	public final int calcNextRevision() {
		return InternalCollectionSugar.calcNextPublicRevision(this.revision());
	}

	@Override
	@NoSuperJava
	public final boolean equals(final Object obj) {
		if(obj == this) {
			return true;
		}

		if(obj == null) {
			return false;
		}

		// Captured before comparing, so the finally check still runs when equals0 throws.
		final int revision = revision();
		try {
			return equals0(obj);
		} finally {
			checkForConcurrentModification(revision);
		}
	}

	@Override
	@NoSuperJava
	public final int hashCode() {
		final int revision = revision();
		try {
			return hashCode0();
		} finally {
			checkForConcurrentModification(revision);
		}
	}

	private void checkRevision() {
		Checks.checkArgument(privateRevision >= -1, "invalid revision %s", Integer.valueOf(privateRevision));
	}
}
