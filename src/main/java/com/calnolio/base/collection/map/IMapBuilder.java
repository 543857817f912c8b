/*
 * Builder that fills a fresh WMapImpl owned by AbstractIMapBuilder and returns it as an IMap, via
 * asIMap, when build calls doBuild.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.map._internal.AbstractIMapBuilder;
import com.calnolio.base.collection.map._internal.WMapImpl;

public final class IMapBuilder<K, V> extends AbstractIMapBuilder<IMapBuilder<K, V>, K, V, WMapImpl<K, V>, IMap<K, V>>
{
    public static <K, V> IMapBuilder<K, V> of() {
        return new IMapBuilder<>();
    }

    private IMapBuilder() {
        super(new WMapImpl<>(), WMapImpl::asIMap);
    }

    public IMap<K, V> build() {
        return doBuild();
    }
}
