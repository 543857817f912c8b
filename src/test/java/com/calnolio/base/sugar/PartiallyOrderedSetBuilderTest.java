package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.list.IList;

import org.junit.jupiter.api.Test;

class PartiallyOrderedSetBuilderTest
{
    @Test
    void buildsATopologicalOrderOnce()
    {
        PartiallyOrderedSetBuilder<String> builder = PartiallyOrderedSetBuilder.ofAll(IList.of("shoes", "socks", "pants", "belt", "shirt"))
                .addRelation("socks", "shoes").addRelation("pants", "shoes").addRelation("pants", "belt").addRelation("shirt", "belt");
        assertEquals("[shirt, pants, belt, socks, shoes]", builder.build().toString());
        assertThrows(IllegalStateException.class, builder::build);
    }

    @Test
    void rejectsCyclesInverseRelationsAndStrangers()
    {
        PartiallyOrderedSetBuilder<String> cycle = PartiallyOrderedSetBuilder.ofAll(IList.of("a", "b", "c"))
                .addRelation("a", "b").addRelation("b", "c").addRelation("c", "a");
        assertThrows(IllegalStateException.class, () -> cycle.build().toString());
        PartiallyOrderedSetBuilder<String> builder = PartiallyOrderedSetBuilder.ofAll(IList.of("a", "b")).addRelation("a", "b");
        assertThrows(IllegalArgumentException.class, () -> builder.addRelation("b", "a"));
        assertThrows(IllegalArgumentException.class, () -> builder.addRelation("a", "a"));
        assertThrows(IllegalArgumentException.class, () -> builder.addRelation("a", "x"));
    }
}
