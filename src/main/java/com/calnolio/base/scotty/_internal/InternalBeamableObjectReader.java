/*
 * Adds to BeamableObjectReader a method that turns registration on or off.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

public interface InternalBeamableObjectReader extends BeamableObjectReader {

  BeamableObjectReader enableRegistration(boolean active);

}
