/*
 * Checks the bridge between this library's collections and the JDK's. Library lists, sets and maps
 * become JDK collections that compare equal to List.of, Set.of and Map.of. A plain Iterable or a
 * JDK list is wrapped so IList and WList can copy from it in iteration order.
 */
package com.calnolio.base.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.set.ISet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class JdkCollectionBridgeTest
{
    @Test
    void bridgesBothWays()
    {
        assertEquals(List.of("a", "b"), JdkCollectionBridge.asJdkList(WList.of("a", "b")));
        // Set equality ignores order, so ISet.of("b", "a") still matches Set.of("a", "b").
        assertEquals(Set.of("a", "b"), JdkCollectionBridge.asJdkSet(ISet.of("b", "a")));
        assertEquals(Map.of("a", 1, "b", 2), JdkCollectionBridge.asJdkMap(IMap.of("a", 1, "b", 2)));
        // The lambda gives an Iterable that is not a Collection, while the second call passes a
        // JDK List; both must come out in their original order.
        Iterable<String> plain = () -> List.of("x", "y").iterator();
        assertEquals("[x, y] [p, q]", IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(plain)) + " "
                + WList.ofAll(JdkCollectionBridge.asYdkObjectIterable(List.of("p", "q"))));
    }
}
