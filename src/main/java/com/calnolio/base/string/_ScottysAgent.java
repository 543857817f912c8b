/*
 * Tells the Scotty machinery which beam ids this package handles and builds a definition for each
 * on request. load splits a long id into two ints, matches them against the same five pairs that
 * getManagedBeamIds lists, and registers the type's BeamInfo, name, superclass and read and write
 * hooks; unmatched ids yield null.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.string._internal.AbstractSweetCharSequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        // Each pair here has a case in load below; 779 and 3142 is the pair Text's BEAM_INFO is
        // built with.
        return new long[]{
            ScottysAgent.beamId(779, 3143),
            ScottysAgent.beamId(779, 3436),
            ScottysAgent.beamId(779, 3141),
            ScottysAgent.beamId(779, 3142),
            ScottysAgent.beamId(779, 4881),};
    }

    @Override
    public @Nullable BeamableDef<?> load(final long beamId) {
        final int[] ids = ScottysAgent.splitBeamId(beamId);
        switch (ids[0]) {
        case 779:
            switch (ids[1]) {
            case 3143:
                return ScottysAgent.register(Id.BEAM_INFO, Types.STRING, "Id")
                        .superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
                        .read(Id::new)
                        .write(Id::write);
            case 3436:
                // TextBlock is registered with one field, index 0 named lines and typed as an
                // IList of Text, and BeamableValue as superclass rather than the string-based one.
                return ScottysAgent.register(TextBlock.BEAM_INFO, "TextBlock")
                        .superClass(BeamableValue.BEAM_INFO.beamId())
                        .field(0, "lines", Types.generified(IList.BEAM_INFO.type, Text.BEAM_INFO.type))
                        .read(TextBlock::read)
                        .write(TextBlock::write);
            case 3141:
                return ScottysAgent.register(Name.BEAM_INFO, Types.STRING, "Name")
                        .superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
                        .read(Name::new)
                        .write(Name::write);
            case 3142:
                // Text uses its package-private static read and write, reachable because this
                // class shares its package, which build through ofNonEmpty and then validate,
                // instead of a constructor reference as Id, Name and Qid use.
                return ScottysAgent.register(Text.BEAM_INFO, Types.STRING, "Text")
                        .superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
                        .read(Text::read)
                        .write(Text::write);
            case 4881:
                return ScottysAgent.register(Qid.BEAM_INFO, Types.STRING, "Qid")
                        .superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
                        .read(Qid::new)
                        .write(Qid::write);
            }
            return null;
        }
        return null;
    }
}
