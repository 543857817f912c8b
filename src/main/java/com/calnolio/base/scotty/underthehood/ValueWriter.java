/*
 * Declares the writing counterpart of `ValueReader`. Each method returns a `ValueWriter`, allowing
 * calls to be chained. Boxed variants accept null, and array writers take the length separately
 * from the array, which may itself be null. Sequences and maps are written from a size and an
 * iterator, which may be null, with `GenericWriter` instances encoding each element, key or value.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface ValueWriter {

	public ValueWriter writeBoolean(boolean b) throws IOException;

	public ValueWriter writeBooleanObject(@Nullable Boolean b) throws IOException;

	/**
	 * The length is passed apart from the array, so it need not equal the array's own length.
	 */
	public ValueWriter writeBooleanArray(boolean @Nullable [] b, int listLength) throws IOException;

	public ValueWriter writeByte(byte b) throws IOException;

	public ValueWriter writeByteObject(@Nullable Byte b) throws IOException;

	public ValueWriter writeByteArray(byte @Nullable [] b, int listLength) throws IOException;

	public ValueWriter writeInt(int i) throws IOException;

	public ValueWriter writeIntObject(@Nullable Integer i) throws IOException;

	public ValueWriter writeIntArray(int @Nullable [] i, int listLength) throws IOException;

	public ValueWriter writeLong(long l) throws IOException;

	public ValueWriter writeLongObject(@Nullable Long l) throws IOException;

	public ValueWriter writeLongArray(long @Nullable [] l, int listLength) throws IOException;

	public ValueWriter writeDouble(double d) throws IOException;

	public ValueWriter writeDoubleObject(@Nullable Double d) throws IOException;

	public ValueWriter writeDoubleArray(double @Nullable [] d, int listLength) throws IOException;

	public ValueWriter writeString(@Nullable String s) throws IOException;

	public ValueWriter writeAny(@Nullable Object any) throws IOException;

	public ValueWriter writeBeamableParticle(@Nullable BeamableParticle any) throws IOException;

	public ValueWriter writeBeamable(@Nullable Beamable t) throws IOException;

	/**
	 * The extra writers encode values of the beamable's generic parameters, matching the readers
	 * taken by `ValueReader.readBeamable`.
	 */
	public ValueWriter writeBeamable(@Nullable Beamable t, GenericWriter<?>... typeParameterWriters) throws IOException;

	/**
	 * The size is given up front because the iterator alone does not tell the writer how many
	 * elements follow.
	 */
	public <E> ValueWriter writeSequence(int size, @Nullable ObjectIterator<E> elements, GenericWriter<E> elementWriter) throws IOException;

	public <K, V> ValueWriter writeMap(int size, @Nullable ObjectIterator<RMap.Entry<K, V>> entries, GenericWriter<K> keyWriter,
			GenericWriter<V> valueWriter) throws IOException;
}
