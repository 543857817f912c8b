/*
 * Binds ChangeManager to a BeamableCollection parameterised by this manager type, adding no
 * methods.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

public interface CustomBeamableCollectionChangeManager extends ChangeManager<BeamableCollection<CustomBeamableCollectionChangeManager>> {
}
