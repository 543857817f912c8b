/*
 * Adapts the library's list, set, list-set and map containers to java.util.stream.Collector by
 * holding four functions: a supplier that creates a fresh mutable container, an accumulator that
 * adds one element, a combiner that merges two partial containers, and a finisher that produces
 * the result. The shared constants either finish through a builder's build method or, through the
 * three-argument constructor, hand back the container itself by a cast. toMap assembles a
 * collector from a key and a value extractor and rejects duplicate keys with
 * IllegalStateException. Instances hold only these final functions and return them unchanged to
 * the stream framework.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.list._internal._object.WListMethods;
import com.calnolio.base.collection.listset.IListSetBuilder;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.listset._internal.WListSetMethods;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map._internal.WMapMethods;
import com.calnolio.base.collection.set.ISetBuilder;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.collection.set._internal.WSetMethods;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

/**
 * @hidden Implementation class
 */
public final class CollectorImpl<E, ACCUMULATOR, TARGET> implements Collector<E, ACCUMULATOR, TARGET> {

    /**
     * Collects into a list builder, then calls build to produce the result.
     */
    public static final Collector<?, ?, ?> I_LIST = new CollectorImpl<>(IListBuilder::of, WListMethods::inject, WListMethods::injectAll, IListBuilder::build);
    /**
     * No finisher is given, so the collected WList itself is the result.
     */
    public static final Collector<?, ?, ?> W_LIST = new CollectorImpl<>(WList::of, WListMethods::inject, WListMethods::injectAll);
    /**
     * The set and list-set constants pair WSetMethods::present with a presentAll combiner; the I_
     * forms finish by building from their builder, the W_ forms return the container as it is.
     */
    public static final Collector<?, ?, ?> I_SET = new CollectorImpl<>(ISetBuilder::of, WSetMethods::present, ISetBuilder::presentAll, ISetBuilder::build);
    public static final Collector<?, ?, ?> W_SET = new CollectorImpl<>(WSet::of, WSetMethods::present, WSetMethods::presentAll);
    public static final Collector<?, ?, ?> I_LIST_SET = new CollectorImpl<>(IListSetBuilder::of, WSetMethods::present, WListSetMethods::presentAll, IListSetBuilder::build);
    public static final Collector<?, ?, ?> W_LIST_SET = new CollectorImpl<>(WListSet::of, WSetMethods::present, WListSetMethods::presentAll);

    /**
     * Duplicate keys, whether within one partition or across two merged partitions, surface as an
     * IllegalStateException wrapping the DuplicateElementException.
     */
    public static <E, K, V, MAP extends WMapMethods<?, K, V>, Result> Collector<E, ?, Result> toMap(Supplier<MAP> containerSupplier, Function<@NotNull ? super E, @NotNull ? extends K> keyExtractor, Function<@NotNull ? super E, @NotNull ? extends V> valueExtractor, Function<MAP, Result> finisher) {
        return new CollectorImpl<>(containerSupplier, mapInjector(keyExtractor, valueExtractor), mapCombiner(), finisher);
    }

    private final Supplier<ACCUMULATOR> newContainer;
    private final BiConsumer<ACCUMULATOR, E> accumulateFn;
    private final BinaryOperator<ACCUMULATOR> combineFn;
    private final Function<ACCUMULATOR, TARGET> finishFn;

    /**
     * Used when the container type is itself the result; the finisher is an unchecked identity
     * cast.
     */
    private CollectorImpl(Supplier<ACCUMULATOR> newContainer, BiConsumer<ACCUMULATOR, E> injectFn, BinaryOperator<ACCUMULATOR> combineFn) {
        this(newContainer, injectFn, combineFn, target -> (TARGET) target /* incompatible for some TARGET types */);
    }

    private CollectorImpl(Supplier<ACCUMULATOR> newContainer, BiConsumer<ACCUMULATOR, E> injectFn, BinaryOperator<ACCUMULATOR> combineFn, Function<ACCUMULATOR, TARGET> finishFn) {
        this.newContainer = newContainer;
        this.accumulateFn = injectFn;
        this.combineFn = combineFn;
        this.finishFn = finishFn;
    }

    @Override
    public BiConsumer<ACCUMULATOR, E> accumulator() {
        return this.accumulateFn;
    }

    @Override
    public Supplier<ACCUMULATOR> supplier() {
        return this.newContainer;
    }

    @Override
    public BinaryOperator<ACCUMULATOR> combiner() {
        return this.combineFn;
    }

    @Override
    public Function<ACCUMULATOR, TARGET> finisher() {
        return this.finishFn;
    }

    /**
     * No characteristics are declared, so streams always apply the finisher and treat the
     * collector as neither concurrent nor unordered.
     */
    @Override
    public Set<Characteristics> characteristics() {
        return Collections.emptySet();
    }

    private static <E, K, V, MAP extends WMapMethods<?, K, V>> BiConsumer<MAP, E> mapInjector(Function<@NotNull ? super E, @NotNull ? extends K> keyExtractor, Function<@NotNull ? super E, @NotNull ? extends V> valueExtractor) {
        return (map, elem) -> {
            K key = keyExtractor.apply(elem);
            // Only the value is null-checked here; a null value fails with NullPointerException
            // before the map is touched.
            V value = Objects.requireNonNull(valueExtractor.apply(elem));
            try {
                map.inject(key, value);
            }
            catch (DuplicateElementException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private static <K, V, M extends WMapMethods<?, K, V>> BinaryOperator<M> mapCombiner() {
        return (map1, map2) -> {
            // Entries of map2 are copied into map1 one by one and map1 is returned, so map1's
            // container becomes the merged result.
            for (RMap.Entry<K, V> entry : map2) {
                try {
                    map1.inject(entry.key(), entry.value());
                }
                catch (DuplicateElementException e) {
                    throw new IllegalStateException(e);
                }
            }
            return map1;
        };
    }

}
