/*
 * Immutable set that delegates to a java.util.Set supplied at construction. Lookups and size go
 * straight to that set, and iteration adapts its iterator through JdkCollectionBridge. write
 * serializes the exact size followed by every element, using the element-type writer.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class HashISet<E> extends AbstractRSet<E> implements ISet<E> {
    public static final BeamInfo<HashISet> BEAM_INFO = BeamInfo.ofInternal(HashISet.class, ISet.BEAM_INFO, 779, 4723);

    private final Set<E> set;

    /**
     * The given set is stored by reference, not copied, so any later change to it shows through
     * this set. readSet hands over a fresh HashSet it does not keep.
     */
    public HashISet(Set<E> set) {
        this.set = set;
    }

    @SuppressWarnings("unused")
    static <E> void write(HashISet<E> s, ValueWriter w, GenericWriter<?>[] g) throws IOException {
        //noinspection unchecked
        w.writeSequence(s.set.size(), JdkCollectionBridge.asYdkObjectIterator(s.set.iterator()), (GenericWriter<Object>) g[0]);

    }

    @Override
    public boolean contains(@NotNull E e) {
        // Throws if null is passed:
        return set.contains(Objects.requireNonNull(e));
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override @NotNull
    public ObjectIterator<E> iterator() {
        return JdkCollectionBridge.asYdkObjectIterator(set.iterator());
    }

    @Override public BeamId beamId() {return BEAM_INFO.beamId();}
}
