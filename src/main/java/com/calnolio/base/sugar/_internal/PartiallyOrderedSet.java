/*
 * Keeps a fixed set of elements plus "from before to" relations between them, and yields the
 * elements so that each one comes after every element related to it. The constructor starts every
 * element as a root. addRelation records the target as a dependent of the source, raises the
 * target's count and removes the target from the roots. Each iterator copies those counts and runs
 * Kahn's topological sort with a stack, throwing from hasNext when a cycle leaves elements
 * unreached.
 */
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

public final class PartiallyOrderedSet<@NotNull E> implements ObjectIterable<@NotNull E> {

  private final WMap<E, PartiallyOrderedNode<E>> nodes;
  // elements without any incoming relation
  private final WSet<E> roots;

  public PartiallyOrderedSet(@NotNull ObjectIterable<@NotNull E> elements) {
    this.roots = WSet.of();
    nodes =
        elements
            .map(PartiallyOrderedNode::new)
            .collect(WMap.collector(PartiallyOrderedNode::getValue, Function.identity()));
    // Every element starts without incoming relations, and addRelation removes targets from this
    // set later.
    this.roots.presentAll(elements);
  }

  public void addRelation(@NotNull E from, @NotNull E to) {
    if (from.equals(to)) {
      throw new IllegalArgumentException("Reflexive relations are not supported!");
    }
    checkMember(from);
    checkMember(to);

    var toNode = nodes.get(to);
    // Only a direct inverse pair is rejected here; longer cycles such as A to B, B to C, C to A
    // are detected during iteration.
    if (toNode.getDependents().contains(from)) {
      throw new IllegalArgumentException(
          "Relation between " + from + " and " + to + " was already defined inversely!");
    }

    if (nodes.get(from).getDependents().contains(to)) {
      return; // already defined: its count must not be raised twice
    }
    nodes.get(from).addDependent(to);
    toNode.increment();
    roots.absent(to);
  }

  @Override
  @NotNull
  public ObjectIterator<@NotNull E> iterator() {
    return new TopologicalIterator();
  }

  private void checkMember(@NotNull E e) {
    Checks.checkArgument(
        nodes.containsKey(e),
        "Element (%s) is not a member of the partially ordered set.",
        e);
  }

  private final class TopologicalIterator extends AbstractObjectIterator<@NotNull E> {

    private final WStack<E> stack;
    private final WMap<E, Integer> inDegrees;
    private int emittedCount = 0;

    private TopologicalIterator() {
      // The counts are copied into a per-iterator map, so iterating leaves the nodes' counts
      // untouched and later iterators start fresh.
      stack = WStack.ofAll(roots);
      inDegrees = WMap.of();
      for (var node : nodes.values()) {
        inDegrees.inject(node.getValue(), node.getCount());
      }
    }

    @Override
    public boolean hasNext() {
      boolean hasElement = !stack.isEmpty();
      // nothing left to emit although not all elements were emitted: the relations form a cycle
      if (!hasElement && nodes.size() != emittedCount) {
        throw new IllegalStateException(
            "Circle in dependencies for partially ordered set detected!");
      }
      return hasElement;
    }

    @Override
    @NotNull
    protected E provideNext() {
      var current = stack.pop();
      var currentNode = nodes.get(current);
      for (var dependent : currentNode.getDependents()) {
        // If C has relations from A and B, its count is 2: popping A leaves 1, popping B reaches 0
        // and pushes C, so C is emitted after both.
        int inDegree = inDegrees.get(dependent) - 1;
        inDegrees.replace(dependent, inDegree);
        if (inDegree == 0) {
          stack.push(dependent);
        }
      }
      // hasNext compares this with nodes.size() to tell a finished walk from a cycle.
      emittedCount++;
      return currentNode.getValue();
    }
  }
}
