/*
 * Walks up from a node through parentOrNull, yielding its parent first and the root last; the
 * start node itself is never yielded, so starting at a root yields nothing.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.tree.RNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterate over ancestors of a node, starting with its parent, ending at the root */
public final class AncestorsIterator<E> extends AbstractObjectIterator<RNode<E>> {
	@Nullable private RNode<E> ancestor;
	public AncestorsIterator(@NotNull RNode<E> start) {
		ancestor = start.parentOrNull();
	}

	@Override public boolean hasNext() {
		return ancestor != null;
	}

	@Override protected @NotNull RNode<E> provideNext() {
		assert ancestor != null;
		// Advances before returning, so the cached ancestor is always the one due next.
		final var tmp = ancestor;
		ancestor = ancestor.parentOrNull();
		return tmp;
	}
}
