/*
 * Registers the beam definitions for TextBlock, Text, Id, Name and Qid so they can be read and
 * written by beam ID. getManagedBeamIds lists one ID per type, all with the same first number,
 * 779. load splits an incoming ID into those two numbers and builds the matching definition,
 * returning null for any ID not listed.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.string._internal.AbstractSweetCharSequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent
{
	@Override public long @NotNull [] getManagedBeamIds()
	{
		return new long[]{
				ScottysAgent.beamId(779,3143),
				ScottysAgent.beamId(779,3436),
				ScottysAgent.beamId(779,3141),
				ScottysAgent.beamId(779,3142),
				ScottysAgent.beamId(779,4881),
		};
	}


	@Override public @Nullable BeamableDef<?> load(long beamId)
	{
		int[] parts = ScottysAgent.splitBeamId(beamId);
		int flockId = parts[0];
		int herdId = parts[1];

		if (flockId == 779)
		{
			switch (herdId)
			{
				case 3436:
					// TextBlock is the only type here with a declared field: index 0, "lines",
					// typed as an IList of Text, which matches the position its reader reads and
					// the single value its writer emits.
					return ScottysAgent.register(TextBlock.BEAM_INFO, "TextBlock")
							.superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId())
							.field(0, "lines", Types.generified(IList.BEAM_INFO.type, Text.BEAM_INFO.type))
							.read(TextBlock::read)
							.write(TextBlock::write)
							;

				case 3142:
					// Text, Id, Name and Qid are registered with Types.STRING under the
					// AbstractSweetCharSequence superclass and declare no fields.
					return ScottysAgent.register(Text.BEAM_INFO, Types.STRING, "Text")
							.superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
							.read(Text::a)
							.write(Text::a)
							;

				case 3143:
					return ScottysAgent.register(Id.BEAM_INFO, Types.STRING, "Id")
							.superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
							.read(Id::new)
							.write(Id::a)
							;

				case 3141:
					return ScottysAgent.register(Name.BEAM_INFO, Types.STRING, "Name")
							.superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
							.read(Name::new)
							.write(Name::a)
							;

				case 4881:
					return ScottysAgent.register(Qid.BEAM_INFO, Types.STRING, "Qid")
							.superClass(AbstractSweetCharSequence.BEAM_INFO.beamId())
							.read(Qid::new)
							.write(Qid::a)
							;
			}
		}


		return null;
	}
}
