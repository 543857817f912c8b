/*
 * An immutable, beamable range of sibling tree paths, made of a parent path and an index range of
 * children under it. An EMPTY parent is valid only with the single index 0, which stands for
 * TreePath.ROOT. The constructors run rangeError through BEAM_INFO validation, and both `of` and
 * readCanonical return the shared ROOT instance for that case. Iteration, first and last map each
 * index through pathAt to a child path.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TreePathRange extends FacelessBeamableValue implements ObjectIterable<TreePath> {

	/**
	 * rangeError returns null for a valid range and an error message otherwise; both constructors
	 * call validate.
	 */
	public static final BeamInfo<TreePathRange> BEAM_INFO = BeamInfo.of(TreePathRange.class, 779, 0x11BD)
			.check(TreePathRange::rangeError)
			.build();

	public static final TreePathRange ROOT = new TreePathRange(TreePath.EMPTY, IndexRange.of(0));

	public static TreePathRange of(@NotNull final TreePath pathToParent, final int index){
		return of(pathToParent, IndexRange.of(index));
	}

	public static TreePathRange of(@NotNull final TreePath pathToParent, final int firstIndex, final int lastIndex){
		return of(pathToParent, IndexRange.of(firstIndex, lastIndex));
	}

	public static TreePathRange of(@NotNull final TreePath pathToParent, @NotNull final IndexRange indexRange){
		// Returns the shared ROOT for EMPTY with 0..0, so equal root ranges are one instance; any
		// other range under EMPTY fails validation in the constructor.
		return pathToParent.isEmpty() && indexRange.isSingleIndex() && indexRange.first() == 0 ? ROOT : new TreePathRange(pathToParent, indexRange);
	}

	@NotNull public final TreePath pathToParent;
	@NotNull public final IndexRange indexRange;

	private TreePathRange(@NotNull final TreePath pathToParent, @NotNull final IndexRange indexRange){
		this.pathToParent = pathToParent;
		this.indexRange = indexRange;
		BEAM_INFO.validate(this);
	}

	@NoSuperJava
	private TreePathRange(final BeamableObjectReader in) throws IOException {
		super(in);
		final ValueReader r = in.position("pathToParent");
		pathToParent = r.readBeamable(TreePath.class);
		indexRange = r.readBeamable(IndexRange.class);
		in.validate(this, BEAM_INFO);
	}

	@NoSuperJava
	@NotNull
	static TreePathRange readCanonical(final BeamableObjectReader in) throws IOException {
		final var inst = new TreePathRange(in);
		// Always constructs a new instance first, then swaps one equal to ROOT for the shared
		// constant.
		return inst.equals(ROOT) ? ROOT : inst;
	}

	@NoSuperJava
	static void writeRange(final TreePathRange inst, final ValueWriter out) throws IOException {
		// Writes pathToParent then indexRange, the same order in which the reading constructor
		// reads them.
		out.writeBeamable(inst.pathToParent)
				.writeBeamable(inst.indexRange);
	}

	public boolean contains(@NotNull final TreePath pathToParent, final int index){
		return this.pathToParent.equals(pathToParent) && indexRange.contains(index);
	}

	public boolean contains(@NotNull final TreePath tp){
		// An empty path is never contained. When tp.isRoot() is true, tp is checked as index
		// tp.first() under EMPTY; otherwise it is checked as tp.last() under tp.parent().
		return tp.isEmpty() ? false :
				tp.isRoot() ? contains(TreePath.EMPTY, tp.first())
						: contains(tp.parent(), tp.last());
	}

	public boolean isSingleTreePath(){
		return indexRange.isSingleIndex();
	}

	@Override
	@NotNull
	public TreePath first() {
		return pathAt(indexRange.first());
	}

	public TreePath last() {
		return pathAt(indexRange.last());
	}

	@NotNull
	@Override
	public ObjectIterator<TreePath> iterator(){
		return new AbstractObjectIterator<>(){
			public boolean hasNext(){ return indexes.hasNext(); }
			@NotNull
			protected TreePath provideNext(){ return pathAt(indexes.next()); }
			// Created along with the anonymous iterator, so each call to iterator() walks the
			// index range afresh.
			private final IntIterator indexes = indexRange.iterator();
		};
	}

	@Override
	public String toString(){
		// A single index prints as first..last with equal ends, for example 3..3.
		return pathToParent + " " + indexRange.first() + ".." + indexRange.last();
	}

	@Override
	@NoSuperJava
	public BeamId beamId(){
		return BEAM_INFO.beamId();
	}

	@Override
	@NoSuperJava
	public boolean equals(final Object obj){
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		final var that = (TreePathRange)obj;
		return pathToParent.equals(that.pathToParent) && indexRange.equals(that.indexRange);
	}

	@Override
	@NoSuperJava
	public int hashCode(){
		return Objects.hash(pathToParent, indexRange);
	}

	private String rangeError(){
		// For example, EMPTY with 0..2 or with 1..1 yields the message; any non-empty parent
		// passes this check.
		return pathToParent.isEmpty() && (indexRange.first() != 0 || !indexRange.isSingleIndex()) ? "range must be 0..0 for pathToParent == EMPTY" : null;
	}

	private TreePath pathAt(final int index){
		// Validation allows only index 0 under EMPTY, so it maps to TreePath.ROOT; otherwise
		// treePathOf builds the child path.
		if(pathToParent.isEmpty()){
			assert index == 0;
			return TreePath.ROOT;
		}
		return pathToParent.treePathOf(index);
	}
}
