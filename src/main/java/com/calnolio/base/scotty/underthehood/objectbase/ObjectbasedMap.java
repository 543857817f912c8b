/*
 * Declares the underscore-prefixed operations of a key-value map, with CM fixed to
 * MapChangeManager. These cover lookup, insert, replace, force and extract, singly or from an
 * iterable of entries, plus iteration over RMap.Entry. Revision and listener routing come from
 * ObjectbasedCollection.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map._internal.WMapMethods;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ObjectbasedMap<THIS extends RMap<K, V>, K, V>
        extends ObjectbasedCollection<MapChangeManager>, WMapMethods<THIS, K, V> {
    int _size();

    @NotNull
    ObjectIterator<RMap.Entry<K,V>> _iterator();

    boolean _containsKey(K key);

    V _getOrNull(@NotNull K key);

    void _inject(@NotNull K key, @NotNull V value);

    void _injectAll(@NotNull ObjectIterable<RMap.Entry<K,V>> ln);

    void _replace(@NotNull K key, @NotNull V value);

    @Nullable
    V _force(@NotNull K key, @NotNull V value);

    void _forceAll(@NotNull ObjectIterable<RMap.Entry<K,V>> ln);

    @NotNull
    V _extract(@NotNull K key);

    void _extractAll(ObjectIterable<? extends K> keys);

    void _clear();

    V _absentReturningValue(@NotNull K key);

    /**
     * The value comes as a Supplier rather than a ready V.
     */
    @NotNull
    V _presentReturningValue(@NotNull K key, @NotNull Supplier<@NotNull V> value);

    ObjectbasedMap<?, ?, ?> _clone(boolean keepListeners);


    @Override
    default void o_initTransientContent() {
        ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
    }

}
