/*
 * Holds a tree path as an int list of child indices, one per level, and rejects negative segments
 * whenever an instance is built, whether from a list or from a reader. Paths compare level by
 * level, and a prefix orders before any longer path that extends it. Equality and hashing follow
 * the segment list but also demand the exact same class. The concat helpers give subclasses a new,
 * longer list and leave this path unchanged.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IIntListBuilder;
import com.calnolio.base.collection.tree.RelativeTreePath;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.SweetComparable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** A sequence of unsigned 31-bit integers, representing a path in a tree. */
public abstract class InternalTreePath<THIS extends InternalTreePath<?>> extends FacelessBeamableValue implements SweetComparable<THIS>, IntIterable {
	/**
	 * Returns an error message showing the whole list at the first negative value, or null when
	 * every segment is at least zero, which keeps segments within 0 to Integer.MAX_VALUE.
	 */
	public static final BeamInfo<InternalTreePath> BEAM_INFO = BeamInfo.ofAbstract(InternalTreePath.class, 779, 3806)
			.check(path -> {
				for (var i = 0; i < path.segments.size(); i++) {
					if (path.segments.get(i) < 0) {
						return "negative segment, was " + path.segments.toString();
					}
				}
				return null;
			})
			.build();

	/** The sequence of segments */
	@NotNull private final IIntList segments;

	protected InternalTreePath(final @NotNull IIntList segments) {
		this.segments = segments;
		// Validation runs after the field is set, so the check sees the final segments.
		BEAM_INFO.validate(this);
	}

	protected InternalTreePath(final BeamableObjectReader reader) throws IOException {
		super(reader);
		segments = reader.position("segments").readBeamable(IIntList.class);
		reader.validate(this, BEAM_INFO);
	}

	/**
	 * Only the segment list is written, matching the single value the reader constructor reads
	 * back.
	 */
	protected static void $write(final ValueWriter writer, final InternalTreePath<?> path) throws IOException {
		writer.writeBeamable(path.segments);
	}

	@Override public final @NotNull IntIterator iterator() {
		return segments.iterator();
	}

	@Override public final boolean isEmpty() {
		return length() == 0;
	}

	@Override public final boolean isPresent() {
		return length() > 0;
	}

	/** Index of first segment in this path. */
	@Override public final int first() {
		return segments.first();
	}

	/** Index of last segment in this path. */
	public final int last() {
		return segments.last();
	}

	/** Number of segments in this path */
	public final int length () {
		return segments.size();
	}

	/** Index of <pos>-th segment, i.e. how many-th child of an ancestor this node is.
	 *  @param pos 0-based position of the segment in the sequence. */
	public final int indexInParent(final int pos) {
		return segments.get(pos);
	}

	/**
	 * Lexicographic: [1,3] against [1,2,5] returns 1 at position 1, and [1,2,0] against [1,2]
	 * returns 1 once the other path runs out.
	 */
	@Override public final int compareTo(final @NotNull THIS other) {
		for (var i = 0; i < this.length(); i++) {
			final var a = this.indexInParent(i);
			if (other.length() <= i) {
				return 1;
			}
			final var cmp = Integer.compare(a, other.indexInParent(i));
			if (cmp != 0) {
				return cmp;
			}
		}
		// Reaching here means this path is a prefix of other, so [1,2] against [1,2,0] gives -1,
		// or the two match and give 0.
		return other.length() == this.length() ? 0 : -1;
	}

	@Override public final String toString() {
		return IterableSugar.toString(this);
	}

	@Override public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Because the classes must match exactly, a TreePath and a RelativeTreePath with the same
		// segments are not equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final InternalTreePath path = (InternalTreePath) o;
		return segments.equals(path.segments);
	}

	@Override public final int hashCode() {
		return segments.hashCode();
	}

	protected final IIntList concat(final int... numbers) {
		// Sized for both parts, then filled with this path's segments from 0 and the new numbers
		// right after, so [2,5] with 1 gives [2,5,1].
		final var b = IIntListBuilder.ofSize(segments.size() + numbers.length);
		b.replaceAt(0, this.segments);
		b.replaceAt(segments.size(), numbers);
		return b.build();
	}

	protected final IIntList concat(final RelativeTreePath relativeTreePath) {
		final var b = IIntListBuilder.ofSize(segments.size() + relativeTreePath.length());
		b.replaceAt(0, this.segments);
		// The cast is what lets this class read the private segments field of the argument, which
		// cannot be reached through the subclass type.
		b.replaceAt(segments.size(), ((InternalTreePath) relativeTreePath).segments);
		return b.build();
	}
}
