/*
 * Maps beam ids in domain 779 to serialization definitions for this package's numeric types.
 * getManagedBeamIds lists the fifteen ids this agent answers for. load splits a requested id into
 * domain and object parts and registers the matching type with its wire primitive, name and
 * superclass. It also wires read and write lambdas that delegate to that type's static read and
 * write methods. Any id it does not know yields null.
 */
package com.calnolio.base.numeric;

import com.calnolio.base.numeric._internal.AbstractDec;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

  @Override
  public long @NotNull [] getManagedBeamIds() {
    // Each entry here must have a matching case in load and must equal the ids in that class's
    // BEAM_INFO. Percentage0 through Percentage5 use 3420, 3427, 3422, 3424, 3425 and 3426. Both
    // this list and load's switch have fifteen entries.
    return new long[]{
        ScottysAgent.beamId(779, 3150),
        ScottysAgent.beamId(779, 3367),
        ScottysAgent.beamId(779, 3149),
        ScottysAgent.beamId(779, 3417),
        ScottysAgent.beamId(779, 3418),
        ScottysAgent.beamId(779, 3419),
        ScottysAgent.beamId(779, 3147),
        ScottysAgent.beamId(779, 3365),
        ScottysAgent.beamId(779, 3146),
        ScottysAgent.beamId(779, 3420),
        ScottysAgent.beamId(779, 3427),
        ScottysAgent.beamId(779, 3422),
        ScottysAgent.beamId(779, 3424),
        ScottysAgent.beamId(779, 3425),
        ScottysAgent.beamId(779, 3426),
    };
  }

  @Override
  public @Nullable BeamableDef<?> load(long beamId) {
    // load depends on splitBeamId undoing beamId, so beamId(779, 3420) comes back as domain 779
    // and object 3420, which selects the Percentage0 case.
    int[] ids = ScottysAgent.splitBeamId(beamId);
    int domainId = ids[0];
    int objectId = ids[1];
    // Only domain 779 is handled; every other domain falls through to null.
    if (domainId == 779) {
      switch (objectId) {
        // Dec0 through Dec5 are stored as a LONG and list AbstractDec as superclass, the same as
        // the Percentage types below.
        case 3150:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Dec0.BEAM_INFO, Types.LONG, "Dec0")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Dec0.read(_ptc))
              .write((_noun, _ptc) -> Dec0.write(_noun, _ptc));
        case 3367:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Dec1.BEAM_INFO, Types.LONG, "Dec1")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Dec1.read(_ptc))
              .write((_noun, _ptc) -> Dec1.write(_noun, _ptc));
        case 3149:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Dec2.BEAM_INFO, Types.LONG, "Dec2")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Dec2.read(_ptc))
              .write((_noun, _ptc) -> Dec2.write(_noun, _ptc));
        case 3417:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Dec3.BEAM_INFO, Types.LONG, "Dec3")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Dec3.read(_ptc))
              .write((_noun, _ptc) -> Dec3.write(_noun, _ptc));
        case 3418:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Dec4.BEAM_INFO, Types.LONG, "Dec4")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Dec4.read(_ptc))
              .write((_noun, _ptc) -> Dec4.write(_noun, _ptc));
        case 3419:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Dec5.BEAM_INFO, Types.LONG, "Dec5")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Dec5.read(_ptc))
              .write((_noun, _ptc) -> Dec5.write(_noun, _ptc));
        // Float8, Int1 and Int4 are registered with DOUBLE, BYTE and INT respectively, and with
        // BeamableParticle as superclass instead of AbstractDec.
        case 3147:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Float8.BEAM_INFO, Types.DOUBLE, "Float8")
              .superClass(BeamableParticle.BEAM_INFO.beamId())
              .read(_ptc -> Float8.read(_ptc))
              .write((_noun, _ptc) -> Float8.write(_noun, _ptc));
        case 3365:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Int1.BEAM_INFO, Types.BYTE, "Int1")
              .superClass(BeamableParticle.BEAM_INFO.beamId())
              .read(_ptc -> Int1.read(_ptc))
              .write((_noun, _ptc) -> Int1.write(_noun, _ptc));
        case 3146:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Int4.BEAM_INFO, Types.INT, "Int4")
              .superClass(BeamableParticle.BEAM_INFO.beamId())
              .read(_ptc -> Int4.read(_ptc))
              .write((_noun, _ptc) -> Int4.write(_noun, _ptc));
        // Percentage cases register each class's own BEAM_INFO. The read lambda reaches the
        // class's read, which does the deferred validation, and the write lambda reaches
        // AbstractDec's shared writer.
        case 3420:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Percentage0.BEAM_INFO, Types.LONG, "Percentage0")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Percentage0.read(_ptc))
              .write((_noun, _ptc) -> Percentage0.write(_noun, _ptc));
        case 3427:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Percentage1.BEAM_INFO, Types.LONG, "Percentage1")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Percentage1.read(_ptc))
              .write((_noun, _ptc) -> Percentage1.write(_noun, _ptc));
        case 3422:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Percentage2.BEAM_INFO, Types.LONG, "Percentage2")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Percentage2.read(_ptc))
              .write((_noun, _ptc) -> Percentage2.write(_noun, _ptc));
        case 3424:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Percentage3.BEAM_INFO, Types.LONG, "Percentage3")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Percentage3.read(_ptc))
              .write((_noun, _ptc) -> Percentage3.write(_noun, _ptc));
        case 3425:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Percentage4.BEAM_INFO, Types.LONG, "Percentage4")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Percentage4.read(_ptc))
              .write((_noun, _ptc) -> Percentage4.write(_noun, _ptc));
        case 3426:
          //noinspection Convert2MethodRef
          return ScottysAgent.register(Percentage5.BEAM_INFO, Types.LONG, "Percentage5")
              .superClass(AbstractDec.BEAM_INFO.beamId())
              .read(_ptc -> Percentage5.read(_ptc))
              .write((_noun, _ptc) -> Percentage5.write(_noun, _ptc));
      }
    }
    // Reached for a foreign domain or for an object id without a case.
    return null;
  }

}
