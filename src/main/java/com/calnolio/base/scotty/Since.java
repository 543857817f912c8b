package com.calnolio.base.scotty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Add optional remarks about version history for a field.
 */
@Target(ElementType.FIELD)
public @interface Since {

    /**
     * @return Anything you like, no requirements.
     */
    int value();
}
