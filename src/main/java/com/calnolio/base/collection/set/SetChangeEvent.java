/*
 * Defines the change events an RSet reports. Each event carries the source set, the revisions
 * before and after the change, a kind, and the removed and added elements as lists. The static
 * factories build every event through SetChangeEventImpl and fix which list is empty for each
 * kind.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set._internal.SetChangeEventImpl;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public interface SetChangeEvent<E> extends ChangeEvent<RSet<E>, SetChangeEventReplication<E>> {
	
	public static <E> SetChangeEvent<E> ofInject(@NotNull RSet<E> source, int oldRevision, int newRevision, @NotNull IList<E> newElements) {
		// An injection only adds elements, so the old-elements list is always empty.
		return new SetChangeEventImpl<>(source, oldRevision, newRevision, Type.INJECT, IList.of(), newElements);
	}
	
	
	public static <E> SetChangeEvent<E> ofReplace(@NotNull RSet<E> source, int oldRevision, int newRevision, @NotNull IList<E> oldElements, @NotNull IList<E> newElements) {
		// A replacement pairs old elements with new ones, so both lists must be the same length;
		// two removed elements with one added element fails this check.
		Checks.checkState(oldElements.size() == newElements.size());
		
		return new SetChangeEventImpl<>(source, oldRevision, newRevision, Type.REPLACE, oldElements, newElements);
	}

	
	public static <E> SetChangeEvent<E> ofExtract(@NotNull RSet<E> source, int oldRevision, int newRevision, @NotNull IList<E> oldElements) {
		// An extraction only removes elements, so the new-elements list is empty.
		return new SetChangeEventImpl<>(source, oldRevision, newRevision, Type.EXTRACT, oldElements, IList.of());
	}
	
	
	public static <E> SetChangeEvent<E> ofReset(@NotNull RSet<E> source, int oldRevision, int newRevision, @NotNull IList<E> oldElements, @NotNull IList<E> newElements) {
		// Unlike ofReplace, the two lists may differ in length here.
		return new SetChangeEventImpl<>(source, oldRevision, newRevision, Type.RESET, oldElements, newElements);
	}
	
	
	public static <E> SetChangeEvent<E> ofClear(@NotNull RSet<E> source, int oldRevision, int newRevision, @NotNull IList<E> oldElements) {
		// Built the same way as ofExtract, with no new elements, but tagged CLEAR.
		return new SetChangeEventImpl<>(source, oldRevision, newRevision, Type.CLEAR, oldElements, IList.of());
	}

	
	public Type type(); 
	
	public IList<E> oldElements();
	
	public IList<E> newElements();
	
	
	@Override
	public @NotNull SetChangeEventReplication<E> replicate();
	
	
	public enum Type implements BeamableEnum {
		INJECT,
		REPLACE,
		RESET,
		EXTRACT, 
		CLEAR;

		
		/**
		 * Beam metadata for this enum, built from its class and two fixed numbers; beamId returns
		 * the id held here.
		 */
		public static final BeamInfo<Type> BEAM_INFO = BeamInfo.ofEnum(
				Type.class, 
				779,
				3592);

		
		@Override
		public BeamId beamId() {
			return BEAM_INFO.beamId();
		}
	}

}
