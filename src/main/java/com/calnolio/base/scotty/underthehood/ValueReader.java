/*
 * Declares the reading side of the value encoding: primitives, arrays, strings, any-values,
 * particles, beamables, sequences and maps, each of which can fail with `IOException`. Collections
 * are assembled through callbacks rather than a fixed class. A `Creator` makes a container for a
 * size, an injector places each element or key/value pair at an index, and a `Trimmer` cuts the
 * container to a final size. Each callback returns the collection, so an implementation may swap
 * in a new container instead of mutating the old one.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueReader {

	/**
	 * The result may be null. When it is not, `elementReader` supplies the value.
	 */
	public <T> @Nullable T readNullable(@NotNull GenericReader<@NotNull T> elementReader) throws IOException;

	public boolean readBoolean() throws IOException;

	public boolean @NotNull [] readBooleanArray() throws IOException;

	public byte readByte() throws IOException;

	public byte @NotNull [] readByteArray() throws IOException;

	public int readInt() throws IOException;

	public int @NotNull [] readIntArray() throws IOException;

	public long readLong() throws IOException;

	public long @NotNull [] readLongArray() throws IOException;

	public double readDouble() throws IOException;

	public double @NotNull [] readDoubleArray() throws IOException;

	public @NotNull String readString() throws IOException;

	public @NotNull Object readAny() throws IOException;

	public @NotNull <T extends BeamableParticle> T readBeamableParticle(@NotNull BeamInfo<T> beamInfo) throws IOException;

	public @NotNull <T extends Beamable> T readBeamable(@NotNull Class<T> expectedType) throws IOException;

	/**
	 * The extra readers supply values for the beamable's generic parameters.
	 */
	public @NotNull <T extends Beamable> T readBeamable(@NotNull Class<T> expectedType, GenericReader<?>... typeArgumentReaders) throws IOException;

	public @NotNull <SEQ, E> SEQ readSequence(@NotNull Creator<SEQ> creator, @NotNull SequenceInjector<SEQ, E> injector, @NotNull Trimmer<SEQ> trimmer, @NotNull GenericReader<E> elementReader) throws IOException;

	public @NotNull <MAP, K, V> MAP readMap(@NotNull Creator<MAP> creator, @NotNull MapInjector<MAP, K, V> injector, @NotNull Trimmer<MAP> trimmer, @NotNull GenericReader<K> keyReader, GenericReader<V> valueReader) throws IOException;

	public interface Creator<COLL> {

		/**
		 * Receives a size and returns a container prepared for that many entries.
		 */
		public COLL create(int size);
	}

	public interface SequenceInjector<SEQ, E> {

		/**
		 * The returned collection, not the argument, is what later calls must continue with.
		 */
		public SEQ inject(SEQ coll, int index, E element);
	}

	public interface MapInjector<MAP, K, V> {

		/**
		 * Places one key/value pair at the given index and returns the collection to use from then
		 * on.
		 */
		public MAP inject(MAP coll, int index, K key, V value);
	}

	public interface Trimmer<COLL> {

		/**
		 * Receives the collection and a size and returns the collection cut to that size, again
		 * possibly a different instance.
		 */
		public COLL trim(COLL coll, int size);
	}
}
