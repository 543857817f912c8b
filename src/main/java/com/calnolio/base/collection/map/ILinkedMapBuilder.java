/*
 * Builder that gathers entries into a fresh WLinkedMapImpl held by AbstractIMapBuilder and hands
 * them out as an ILinkedMap, through asILinkedMap, when build runs.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.map._internal.AbstractIMapBuilder;
import com.calnolio.base.collection.map._internal.WLinkedMapImpl;

public final class ILinkedMapBuilder<K, V>
        extends AbstractIMapBuilder<ILinkedMapBuilder<K, V>, K, V, WLinkedMapImpl<K, V>, ILinkedMap<K, V>>
{
    public static <K, V> ILinkedMapBuilder<K, V> of() {
        return new ILinkedMapBuilder<>();
    }

    private ILinkedMapBuilder() {
        super(new WLinkedMapImpl<>(), WLinkedMapImpl::asILinkedMap);
    }

    public ILinkedMap<K, V> build() {
        return doBuild();
    }
}
