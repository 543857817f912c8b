package com.calnolio.base.scotty.underthehood;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method as potentially being invoked after the object is materialised.
 */
@Target(ElementType.METHOD)
public @interface AfterMaterializing {
}
