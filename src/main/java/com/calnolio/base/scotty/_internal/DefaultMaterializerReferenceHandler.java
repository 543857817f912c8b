/*
 * Concrete handler that keeps AbstractMaterializerReferenceHandler's inherited behavior unchanged.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.AbstractMaterializerReferenceHandler;

public final class DefaultMaterializerReferenceHandler extends AbstractMaterializerReferenceHandler {
}
