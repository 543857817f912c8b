/*
 * Immutable record of one change to an RSet: a change type plus lists of old (removed) and new
 * (added) elements. The target and revisions are held by AbstractChangeEvent. replicate converts
 * the event into a SetChangeEventReplicationImpl, whose restore rebuilds an equivalent event
 * against a given target. equals and hashCode combine the superclass state with the type and both
 * lists.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.set.SetChangeEventReplication;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class SetChangeEventImpl<E>
    extends AbstractChangeEvent<RSet<E>, SetChangeEventReplication<E>> implements SetChangeEvent<E>
{
	@NotNull
    private final Type type;
	@NotNull
    private final IList<E> oldElements;
	@NotNull
    private final IList<E> newElements;

    /**
     * The constructor does not check that the lists fit the type. Replication later keeps only the
     * lists that restore uses for that type.
     */
    public SetChangeEventImpl(
    	@NotNull RSet<E> target,
    	int oldRevision, int newRevision,
    	@NotNull Type type,
    	@NotNull IList<E> oldElements, @NotNull IList<E> newElements
    ) {
        super(target, oldRevision, newRevision);
        this.type = type;
        this.oldElements = oldElements;
        this.newElements = newElements;
    }

    @Override
    public Type type() {return type;}

    @Override
    public IList<E> oldElements() {
        return oldElements;
    }

    @Override
    public IList<E> newElements() {
        return newElements;
    }

    @NotNull
    @Override
    public SetChangeEventReplication<E> replicate() {
        return new SetChangeEventReplicationImpl<>(this);
    }

    @Override
    public String toString() {
        // The target and revisions are left out of the printed form.
        return "type=" + type + ", oldElements=" + oldElements + ", newElements=" + newElements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass state must match before the type and lists are compared.
        if (!super.equals(o)) return false;
        SetChangeEventImpl<?> that = (SetChangeEventImpl<?>) o;
        return type == that.type && oldElements.equals(that.oldElements) && newElements
                .equals(that.newElements);
    }

    @Override
    public int hashCode() {
        // The hash includes super.hashCode, so equal events, which must also be equal at the
        // superclass level, hash alike.
        return Objects.hash(super.hashCode(), type, oldElements, newElements);
    }
}
