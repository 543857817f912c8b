/*
 * Adds no members to ObjectbasedList; it only narrows THIS to an RListSet.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.listset.RListSet;

public interface ObjectbasedListSet<THIS extends RListSet<E>, E>
        extends ObjectbasedList<THIS, E> {
}
