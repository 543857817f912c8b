package com.calnolio.base.scotty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Tell {@link Scotty} to pick this constructor for creating an object graph from serialized data.
 */
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Factory {
}
