/*
 * Registers serialization definitions for the tree package's types with the beaming framework.
 * getManagedBeamIds announces which ids this agent answers for. load turns one of those ids back
 * into a definition by splitting it into a bundle number and a beam number, then building the
 * matching registration. Each registration names the type, its superclass id and its declared
 * fields with their types, and most also give a reader, some a writer too. Ids not handled here
 * yield null, so the managed id list and the cases in load have to stay in step.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.tree._internal.Branch;
import com.calnolio.base.collection.tree._internal.Children;
import com.calnolio.base.collection.tree._internal.InternalTreePath;
import com.calnolio.base.collection.tree._internal.Leaf;
import com.calnolio.base.collection.tree._internal.Node;
import com.calnolio.base.collection.tree._internal.Tree;
import com.calnolio.base.collection.tree._internal.TreeChangeEventReplicationImpl;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        // Eleven ids, all in bundle 779, one for each case in load below; a new type needs both
        // its id here and a case there, or the id is either never offered to this agent or
        // answered with null.
        return new long[]{
                ScottysAgent.beamId(779, 3786), ScottysAgent.beamId(779, 3684), ScottysAgent.beamId(779, 3729), ScottysAgent.beamId(779, 3892),
                ScottysAgent.beamId(779, 4541), ScottysAgent.beamId(779, 4606), ScottysAgent.beamId(779, 4607), ScottysAgent.beamId(779, 63),
                ScottysAgent.beamId(779, 52), ScottysAgent.beamId(779, 53), ScottysAgent.beamId(779, 54)
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long id) {
        // The split gives back the same two numbers that beamId combines, the bundle at index 0
        // and the beam at index 1.
        final var parts = ScottysAgent.splitBeamId(id);
        final var bundle = parts[0];
        final var beam = parts[1];
        switch (bundle) {
            case 779:
                switch (beam) {
                    case 3786:
                        // Both path types name InternalTreePath as their superclass and declare no
                        // fields of their own here, leaving the segment list to the
                        // InternalTreePath level.
                        return ScottysAgent.register(RelativeTreePath.BEAM_INFO, "RelativeTreePath")
                                .superClass(InternalTreePath.BEAM_INFO.beamId())
                                .read(RelativeTreePath::new)
                                .write(RelativeTreePath::writeTo);
                    case 3684:
                        return ScottysAgent.register(TreePath.BEAM_INFO, "TreePath")
                                .superClass(InternalTreePath.BEAM_INFO.beamId())
                                .read(TreePath::new)
                                .write(TreePath::writeTo);
                    case 3729:
                        // Registered with a name only: no superclass, fields, reader or writer are
                        // given for this nested type.
                        return ScottysAgent.register(TreeChangeEvent.Type.BEAM_INFO, "TreeChangeEvent.Type");
                    case 3892:
                        // The single field is typed by an interface name rather than a beam info,
                        // and reading and writing use the typed variants.
                        return ScottysAgent.register(BeamableNodeUpdate.BEAM_INFO, "BeamableNodeUpdate")
                                .superClass(BeamableValue.BEAM_INFO.beamId())
                                .field(0, "payloadUpdate", Types.ofInterface("BeamableUpdate"))
                                .readTyped(BeamableNodeUpdate::new)
                                .writeTyped(BeamableNodeUpdate::writePayload);
                    case 4541:
                        // Read through a static factory rather than a constructor, with the path
                        // to the parent and the index range as its declared fields.
                        return ScottysAgent.register(TreePathRange.BEAM_INFO, "TreePathRange")
                                .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                                .field(0, "pathToParent", Types.ofObject(TreePath.BEAM_INFO))
                                .field(0, "indexRange", Types.ofObject(IndexRange.BEAM_INFO))
                                .read(TreePathRange::read)
                                .write(TreePathRange::writeTo);
                    case 4606:
                        return ScottysAgent.register(TreeSelection.BEAM_INFO, "TreeSelection")
                                .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                                .field(0, "leadingTreePath", Types.ofObject(TreePath.BEAM_INFO))
                                .field(0, "ranges", Types.ofObject(TreePathRanges.BEAM_INFO))
                                .read(TreeSelection::read)
                                .write(TreeSelection::write);
                    case 4607:
                        return ScottysAgent.register(TreePathRanges.BEAM_INFO, "TreePathRanges")
                                .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                                .field(0, "ranges", Types.generified(IList.BEAM_INFO.type, TreePathRange.BEAM_INFO.type))
                                .read(TreePathRanges::readValid)
                                .write(TreePathRanges::write);
                    case 63:
                        // Only a reader is registered, and it builds the internal implementation
                        // class rather than the public type that owns the beam info; the fields
                        // list the parts a replicated tree change carries.
                        return ScottysAgent.register(TreeChangeEventReplication.BEAM_INFO, "TreeChangeEventReplication")
                                .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                                .field(0, "type", TreeChangeEvent.Type.BEAM_INFO.type)
                                .field(0, "pathToParent", TreePath.BEAM_INFO.type)
                                .field(0, "ints", IIntList.BEAM_INFO.type)
                                .field(0, "newNodes", IByteList.BEAM_INFO.type)
                                .field(0, "oldTreePathOfNewNodes", Types.generified(IList.BEAM_INFO.type, TreePath.BEAM_INFO.type))
                                .field(0, "update", IByteList.BEAM_INFO.type)
                                .readTyped(TreeChangeEventReplicationImpl::new);
                    case 52:
                        // The public WTree, WBranch and WLeaf beam infos are read into the
                        // internal Tree, Branch and Leaf classes; the tree's fields are its root
                        // node and a map from each element to its node, both generic in the
                        // element type E.
                        return ScottysAgent.register(WTree.BEAM_INFO, "WTree")
                                .superClass(BeamableCollection.BEAM_INFO.beamId())
                                .field(0, "root", Types.generified(RNode.BEAM_INFO.type, Types.E))
                                .field(0, "payloads", Types.generified(WMap.BEAM_INFO.type,
                                        Types.E,
                                        Types.generified(Node.BEAM_INFO.type, Types.E)))
                                .readTyped(Tree::new);
                    case 53:
                        // A branch adds a children field on top of Node, while a leaf below
                        // declares none.
                        return ScottysAgent.register(WBranch.BEAM_INFO, "WBranch")
                                .superClass(Node.BEAM_INFO.beamId())
                                .field(0, "children", Children.BEAM_INFO.type)
                                .readTyped(Branch::new);
                    case 54:
                        return ScottysAgent.register(WLeaf.BEAM_INFO, "WLeaf")
                                .superClass(Node.BEAM_INFO.beamId())
                                .readTyped(Leaf::new);
                }
                // An unknown beam within bundle 779 leaves the inner switch and falls through to
                // the null return.
                break;
        }
        return null;
    }
}
