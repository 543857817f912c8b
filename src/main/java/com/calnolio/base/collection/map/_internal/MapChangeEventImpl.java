/*
 * Records one map change as a value object: its type, the entries it removed or overwrote, and the
 * entries it added, with the target map and the revision pair kept in AbstractChangeEvent.
 * InternalMap creates these through MapChangeEvent's factories and hands them to listeners.
 * replicate wraps the event for replication, and equality and hashing cover both the superclass
 * state and this class's three fields.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.MapChangeEvent;
import com.calnolio.base.collection.map.MapChangeEventReplication;
import com.calnolio.base.collection.map.RMap;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class MapChangeEventImpl<K, V>
	extends AbstractChangeEvent<RMap<K, V>, MapChangeEventReplication<K, V>>
	implements MapChangeEvent<K, V> {

	private final @NotNull Type changeType;
	/**
	 * Both lists are stored as passed and never reassigned, so the event reflects whatever the
	 * creator supplied.
	 */
	private final @NotNull IList<RMap.Entry<K, V>> oldEntryList;
	private final @NotNull IList<RMap.Entry<K, V>> newEntryList;

	public MapChangeEventImpl(
		RMap<K, V> target,
		int previousRevision,
		int nextRevision,
		@NotNull Type changeType,
		@NotNull IList<RMap.Entry<K, V>> oldEntryList,
		@NotNull IList<RMap.Entry<K, V>> newEntryList) {
		super(target, previousRevision, nextRevision);
		this.changeType = changeType;
		this.oldEntryList = oldEntryList;
		this.newEntryList = newEntryList;
	}

	@Override
	public Type type() {
		return changeType;
	}

	@Override
	public IList<RMap.Entry<K, V>> oldEntries() {
		return oldEntryList;
	}

	@Override
	public IList<RMap.Entry<K, V>> newEntries() {
		return newEntryList;
	}

	@Override
	public @NotNull MapChangeEventReplication<K, V> replicate() {
		// Each call creates a new replication object that wraps this event.
		return new MapChangeEventReplicationImpl<>(this);
	}

	@Override
	public String toString() {
		// Shows only the change type and the entry lists, not the target map or the revisions.
		return "type=" + changeType + ", oldEntries=" + oldEntryList + ", newEntries=" + newEntryList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		// The target and the revisions compared in the superclass must match as well, not just the
		// type and the entries.
		if (!super.equals(o)) return false;
		MapChangeEventImpl that = (MapChangeEventImpl) o;
		return changeType == that.changeType &&
			oldEntryList.equals(that.oldEntryList) &&
			newEntryList.equals(that.newEntryList);
	}

	@Override
	public int hashCode() {
		// Combines the superclass hash with the same three fields that equals compares, keeping
		// the two methods consistent.
		return Objects.hash(super.hashCode(), changeType, oldEntryList, newEntryList);
	}

}
