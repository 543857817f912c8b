/*
 * Marker interface for beamable enums that are deeply immutable; it adds no members.
 */
package com.calnolio.base.scotty;

public interface BeamableEnum extends DeeplyImmutableBeamable {
}
