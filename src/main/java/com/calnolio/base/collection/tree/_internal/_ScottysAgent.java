/*
 * Maps beam ids of module 779 to beamable definitions for this package's tree classes.
 * getManagedBeamIds lists seven ids, and load splits a requested id into module and member and
 * returns a registered definition for each listed member, or null for any other id. Some entries
 * describe a superclass and fields, while others register only a writer; Children also registers a
 * reader constructor.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree.RBranch;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableObject;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent
	implements ScottysAgent
{
	@Override
	public long @NotNull [] getManagedBeamIds() {
		return new long[] {
			ScottysAgent.beamId(779, 4736),
				ScottysAgent.beamId(779, 4737),
				ScottysAgent.beamId(779, 4738),
				ScottysAgent.beamId(779, 3770),
				ScottysAgent.beamId(779, 3730),
				ScottysAgent.beamId(779, 3806),
				ScottysAgent.beamId(779, 4790)
		};
	}

	@Override @Nullable
	public BeamableDef<?> load(final long beamId) {
		// The split id is read as module first, then member.
		final int[] split = ScottysAgent.splitBeamId(beamId);
		final int module = split[0];
		final int member = split[1];
		// Any id outside module 779, or any member not listed below, falls through to null.
		if (module == 779) {
			switch (member) {
				// Only the writer is registered here, pointing at the static writeTo of the
				// replication class.
				case 3730: {
					return ScottysAgent.register(TreeChangeEventReplicationImpl.beamInfo, "TreeChangeEventReplicationImpl")
						.writeTyped(TreeChangeEventReplicationImpl::writeTo);
				}
				// Children is given a superclass, two fields generified over E, a reader
				// constructor and a writer.
				case 3770: {
					return ScottysAgent.register(Children.BEAM_INFO, "Children")
						.superClass(BeamableCollection.BEAM_INFO.beamId())
						.field(0, "owner", Types.generified(WBranch.BEAM_INFO.type, Types.E))
						.field(0, "list", Types.generified(WList.BEAM_INFO.type, Types.generified(WNode.BEAM_INFO.type, Types.E)))
						.readTyped(Children::new)
						.writeTyped(Children::writeTo);
				}
				// InternalTreePath is described only by its superclass and one int-list field.
				case 3806: {
					return ScottysAgent.register(InternalTreePath.BEAM_INFO, "InternalTreePath")
						.superClass(FacelessBeamableValue.BEAM_INFO.beamId())
						.field(0, "segments", IIntList.BEAM_INFO.type);
				}
				case 4736: {
					return ScottysAgent.register(Branch.BEAM_INFO, "Branch")
						.writeTyped(Branch::writeTo);
				}
				case 4737: {
					return ScottysAgent.register(Leaf.BEAM_INFO, "Leaf")
						.writeTyped(Leaf::writeTo);
				}
				case 4738: {
					return ScottysAgent.register(Tree.BEAM_INFO, "Tree")
						.writeTyped(Tree::writeTo);
				}
				// Node is described as a persistent object with four fields: the payload, the
				// owning tree, an optional parent branch and an int index.
				case 4790: {
					return ScottysAgent.register(Node.BEAM_INFO, "Node")
						.superClass(PersistentBeamableObject.BEAM_INFO.beamId())
						.field(0, "payload", Types.E)
						.field(0, "tree", Types.generified(Tree.BEAM_INFO.type, Types.E))
						.field(0, "parent", Types.generified(WOptional.BEAM_INFO.type, Types.generified(RBranch.BEAM_INFO.type, Types.E)))
						.field(0, "indexOfNode", Types.INT);
				}
			}
		}
		return null;
	}
}
