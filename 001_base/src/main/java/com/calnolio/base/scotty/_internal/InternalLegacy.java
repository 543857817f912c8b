/*
 * Keeps legacy value suppliers per beamable class and field name. resolveValue uses a registered
 * supplier when one exists and otherwise the caller's default, passing it the beamable's field
 * access.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Legacy;

import org.jetbrains.annotations.Nullable;

public abstract class InternalLegacy
{
    private final WMap<Class<? extends Beamable>, WMap<String, Legacy.FieldLegacy>> fieldLegacies = WMap.of();

    protected final void registerFieldLegacy0(
            Class<? extends Beamable> t,
            String fieldName,
            Legacy.FieldLegacy legacy)
    {
        // The per-class field map is created on the first registration for that class.
        fieldLegacies.presentReturningValue(t, WMap::of).inject(fieldName, legacy);
    }

    // a registered legacy for the class and field wins over the given default
    @Nullable
    final Object resolveValue(
            Class<? extends Beamable> t,
            String fieldName,
            Legacy.FieldValuesAccess inBeamable,
            Legacy.FieldLegacy defaultLegacy)
    {
        // Looks up the class first and then the field; a miss at either level falls through to the
        // default.
        WMap<String, Legacy.FieldLegacy> entry = fieldLegacies.getOrNull(t);
        if (entry != null) {
            Legacy.FieldLegacy fieldLegacy = entry.getOrNull(fieldName);
            if (fieldLegacy != null) {
                return fieldLegacy.supplyValue(inBeamable);
            }
        }
        return defaultLegacy.supplyValue(inBeamable);
    }
}
