package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.RCollection;

/**
 * A readable collection that maintains one element.
 */
public interface RSolo extends RCollection {
}
