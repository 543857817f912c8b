/*
 * Annotation for types only, carrying a required list of component ids.
 */
package com.calnolio.base.superjava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NoSuperJavaEnhancement {
    String[] componentIds();
}
