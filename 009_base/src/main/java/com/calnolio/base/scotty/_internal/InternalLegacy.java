/*
 * Holds a two-level registry from a Beamable type to a field name to a FieldLegacy. A subclass
 * registers entries with registerFieldLegacy0. fieldValue then asks the matching entry for a value
 * and falls back to the caller's default legacy.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Legacy;

import org.jetbrains.annotations.Nullable;

public abstract class InternalLegacy {

    protected final void registerFieldLegacy0(
        Class<? extends Beamable> forType, String fieldName, Legacy.FieldLegacy fieldLegacy) {

        // The first registration for a type creates its inner map.
        registry.presentReturningValue(forType, WMap::of)
                .inject(fieldName, fieldLegacy);
    }

    private final WMap<Class<? extends Beamable>, WMap<String, Legacy.FieldLegacy>> registry = WMap.of();

    final @Nullable
    Object fieldValue(
        Class<? extends Beamable> type, String name,
        Legacy.FieldValuesAccess fieldValuesAccess, Legacy.FieldLegacy defaultLegacy) {

        // If either the type or the name is missing, the lookup falls through to defaultLegacy.
        var byName = registry.getOrNull(type);
        if (byName != null) {
            var fieldLegacy = byName.getOrNull(name);
            if (fieldLegacy != null) {
                return fieldLegacy.supplyValue(fieldValuesAccess);
            }
        }
        return defaultLegacy.supplyValue(fieldValuesAccess);
    }

}
