package com.calnolio.base.sugar._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.collection.sugar.WStack;
import com.calnolio.base.sugar.Checks;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Utility wrapper for dependency based topological element ordering.
 *
 * @param <E> type of relation ordered elements
 */
public final class PartiallyOrderedSet<@NotNull E> implements ObjectIterable<@NotNull E> {
	private final WMap<E, PartialOrderNode<E>> nodes;
	private final WSet<E> elements = WSet.of();

	public PartiallyOrderedSet(@NotNull final ObjectIterable<@NotNull E> elements) {
		this.nodes = elements.map(PartialOrderNode::new).collect(WMap.collector(PartialOrderNode::element, Function.identity()));
		this.elements.presentAll(elements);
	}

	/**
	 * Declares a dependency relation between two elements. The order of those elements in a totally ordered set
	 * must always be <code>a</code> before <code>b</code>.
	 *
	 * @param first  first element to be before (<code>a</code>) a second element <code>b</code>
	 * @param second second element (<code>b</code>) to be after a first element <code>a</code>
	 */
	public void addRelation(@NotNull final E first, @NotNull final E second) {
		if(first.equals(second)) {
			throw new IllegalArgumentException("Reflexive relations are not supported!");
		}

		checkMember(first);
		checkMember(second);

		final PartialOrderNode<E> secondNode = nodes.get(second);
		if(secondNode.successors().contains(first)) {
			throw new IllegalArgumentException("Relation between " + first + " and " + second + " was already defined inversely!");
		}

		nodes.get(first).addSuccessor(second);
		secondNode.incrementPredecessorCount();
		elements.absent(second);
	}

	/**
	 * Returns an iterator object enumerating the elements of this iterable object by their order dependencies.
	 *
	 * @return iterator
	 */
	@NotNull
	@Override
	public ObjectIterator<@NotNull E> iterator() {
		return new OrderIterator();
	}

	private void checkMember(@NotNull final E element) {
		Checks.checkArgument(nodes.containsKey(element), "Element (%s) is not a member of the partially ordered set.", element);
	}

	private final class OrderIterator extends AbstractObjectIterator<@NotNull E> {
		private final WStack<E> ready = WStack.ofAll(elements);
		private final WMap<E, Integer> remaining = WMap.of();
		private int emitted;

		private OrderIterator() {
			for(final PartialOrderNode<E> node : nodes.values()) {
				remaining.inject(node.element(), node.predecessorCount());
			}
		}

		@Override
		public boolean hasNext() {
			final boolean hasNext = !ready.isEmpty();
			if(hasNext || PartiallyOrderedSet.this.nodes.size() == emitted) {
				return hasNext;
			}

			throw new IllegalStateException("Circle in dependencies for partially ordered set detected!");
		}

		@NotNull
		@Override
		protected E provideNext() {
			final E element = ready.pop();
			final PartialOrderNode<E> node = PartiallyOrderedSet.this.nodes.get(element);

			for(final E dependance : node.successors()) {
				final int rem = remaining.get(dependance) - 1;
				remaining.replace(dependance, rem);
				if(rem == 0) {
					ready.push(dependance);
				}
			}

			emitted++;
			return node.element();
		}
	}
}
