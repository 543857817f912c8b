/*
 * Supplies serialization definitions for two ids, group 779 items 3 and 4. The ids are declared in
 * getManagedBeamIds and resolved in load. Item 3 maps to IListSet and item 4 to WListSet. Each
 * definition names a superclass, declares a single generic sequence field called "value", and
 * supplies a reader. Any id outside those two yields null.
 */
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.list._internal._object.AbstractRList;
import com.calnolio.base.collection.list._internal._object.InternalList;
import com.calnolio.base.collection.listset._internal.InternalListSetSugar;
import com.calnolio.base.collection.listset._internal.WListSetImpl;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
  
	  @Override
	  public long @NotNull [] getManagedBeamIds() {
	    // These ids must stay in step with the cases in load and with WListSet.BEAM_INFO, which is
	    // exported as 779, 4.
	    return new long[] {
	      ScottysAgent.beamId(779, 3),
	      ScottysAgent.beamId(779, 4)
	    };
	  }
	
	  @Nullable @Override
	  public BeamableDef<?> load(long beamId) {
	    final int[] beamIds = ScottysAgent.splitBeamId(beamId);
	    // Element 0 of the split id selects the group and element 1 the item within it.
	    switch (beamIds[0]) {
	      case 779: switch (beamIds[1]) {
	          case 3: return ScottysAgent.register(IListSet.BEAM_INFO, "IListSet")
	              .superClass(AbstractRList.BEAM_INFO.beamId())
	              .field(0, "value", Types.generified(Types.SEQUENCE, Types.E))
	              .readTyped(_ScottysAgent::readListSet);
	          case 4: return ScottysAgent.register(WListSet.BEAM_INFO, "WListSet")
	              .superClass(InternalList.BEAM_INFO.beamId())
	              .field(0, "value", Types.generified(Types.SEQUENCE, Types.E))
	              .readTyped(WListSetImpl::new);
	        }
	      // An unknown item in group 779 leaves the inner switch and drops to the final null.
	      break;
	    }
	    return null;
	  }
	
	  @NotNull private static <E> IListSet<E> readListSet(BeamableObjectReader reader,
	      GenericReader[] typeParams) throws IOException {
	    // Reads the "value" sequence into a writable list-set using the creator, injector and
	    // trimmer helpers, with typeParams[0] reading each element, then converts it with
	    // asIListSet.
	    IListSet<E> listSet = reader.position("value").readSequence(InternalListSetSugar.LIST_SET_CREATOR,
	        InternalListSetSugar.LIST_SET_INJECTOR, InternalListSetSugar.LIST_SET_TRIMMER,
	        typeParams[0]).asIListSet();
	    // The set is registered only after it is fully read and converted.
	    reader.register(listSet);
	    return listSet;
	  }
	}
