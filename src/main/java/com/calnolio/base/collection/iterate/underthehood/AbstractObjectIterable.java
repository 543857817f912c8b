/*
 * Makes toString final for every subclass, delegating to the three-argument toString with "[", ",
 * " and "]".
 */
package com.calnolio.base.collection.iterate.underthehood;

import com.calnolio.base.collection.iterate.ObjectIterable;

public abstract class AbstractObjectIterable<E>
  implements ObjectIterable<E> {

  @Override
  public final String toString() {
    return toString("[", ", ", "]");
  }
}
