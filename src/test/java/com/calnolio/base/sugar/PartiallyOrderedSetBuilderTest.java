/*
 * Checks that PartiallyOrderedSetBuilder orders the given elements so that each added relation
 * puts its first element before its second, builds only once, and refuses unknown elements and
 * cycles.
 */
package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.list.IList;

import org.junit.jupiter.api.Test;

class PartiallyOrderedSetBuilderTest
{
    @Test
    void buildsATopologicalOrderOnceAndRejectsCyclesAndStrangers()
    {
        // Each relation (x, y) puts x before y: socks and pants before shoes, pants and shirt
        // before belt.
        PartiallyOrderedSetBuilder<String> builder = PartiallyOrderedSetBuilder.ofAll(IList.of("shoes", "socks", "pants", "belt", "shirt"))
                .addRelation("socks", "shoes").addRelation("pants", "shoes").addRelation("pants", "belt").addRelation("shirt", "belt");
        assertEquals("[shirt, pants, belt, socks, shoes]", builder.build().toString());
        // A builder builds once; a second build throws.
        assertThrows(IllegalStateException.class, builder::build);

        PartiallyOrderedSetBuilder<String> cycle = PartiallyOrderedSetBuilder.ofAll(IList.of("a", "b", "c"))
                .addRelation("a", "b").addRelation("b", "c");
        // The direct reverse of an existing relation is refused at once, as is a relation naming
        // an element outside the set.
        assertThrows(IllegalArgumentException.class, () -> cycle.addRelation("b", "a"));
        assertThrows(IllegalArgumentException.class, () -> cycle.addRelation("a", "x"));
        // A longer cycle, a before b before c before a, passes addRelation and is caught only by
        // build.
        assertThrows(IllegalStateException.class, () -> cycle.addRelation("c", "a").build());
    }

    @Test
    void aRelationGivenTwiceIsNoCycle()
    {
        // The same relation twice adds no cycle, and it moves a ahead of b although b was given
        // first.
        assertEquals("[a, b]", PartiallyOrderedSetBuilder.ofAll(IList.of("b", "a")).addRelation("a", "b").addRelation("a", "b").build().toString());
    }
}
