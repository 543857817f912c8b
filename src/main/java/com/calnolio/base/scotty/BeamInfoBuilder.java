/*
 * Collects the configuration for one beamable class (check restrictions, field legacies, field
 * renames and converters) and turns it into a BeamInfo through build. Each configuring method
 * first checks that the class kind allows the call, then records the setting and returns the
 * builder so calls can be chained. A disallowed kind or a duplicate entry throws a
 * ServiceConfigurationError that names the class. Renames are stored in both directions, so the
 * resulting BeamInfo gets lookups from source to target and from target to source.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.scotty._internal.Converter;
import com.calnolio.base.scotty._internal.InternalBeamInfo;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.ServiceConfigurationError;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BeamInfoBuilder<T extends Beamable> implements BeamInfoConfigurer<T> {

    private final @NotNull Class<T> beamableClass;
    private final @Nullable BeamInfo<Beamable> exportedBeamInfo;
    private final int vendorId;
    private final int classId;
    private final @NotNull InternalBeamInfo.Kind kind;
    private final @NotNull IListBuilder<Function<T, String>> restrictions = IListBuilder.of();
    private final @NotNull IMapBuilder<String, Legacy.FieldLegacy> fieldLegacies = IMapBuilder.of();
    private final @NotNull IMapBuilder<String, String> renamedFields = IMapBuilder.of();
    /**
     * Mirror of renamedFields keyed by target name; renamed fills both maps together.
     */
    private final @NotNull IMapBuilder<String, String> reverseRenamedFields = IMapBuilder.of();
    private final @NotNull IListBuilder<Converter<T>> converters = IListBuilder.of();

    /**
     * kind decides which configuring methods may be called on this builder.
     */
    BeamInfoBuilder(@NotNull Class<T> beamableClass,
                    @Nullable BeamInfo<Beamable> exportedBeamInfo,
                    int vendorId,
                    int classId,
                    @NotNull InternalBeamInfo.Kind kind) {
        this.beamableClass = beamableClass;
        this.exportedBeamInfo = exportedBeamInfo;
        this.vendorId = vendorId;
        this.classId = classId;
        this.kind = kind;
    }

    @Override
    public BeamInfoBuilder<T> check(Function<T, String> restriction) {
        // Restrictions are allowed for non-abstract, abstract and internal classes and for
        // particles; any other kind, such as ENUM, gets a configuration error.
        if (!(kind == InternalBeamInfo.Kind.NON_ABSTRACT_CLASS ||
                kind == InternalBeamInfo.Kind.ABSTRACT_CLASS ||
                kind == InternalBeamInfo.Kind.INTERNAL ||
                kind == InternalBeamInfo.Kind.PARTICLE)) {
            throw newError("call only for non abstract, abstract or internal classes or particles");
        }
        restrictions.inject(restriction);
        return this;
    }

    @Override
    public BeamInfoBuilder<T> added(String fieldName, Legacy.FieldLegacy fieldLegacy) {
        if (!(kind == InternalBeamInfo.Kind.NON_ABSTRACT_CLASS ||
                kind == InternalBeamInfo.Kind.ABSTRACT_CLASS)) {
            throw newError("call only for non abstract and abstract class");
        }
        try {
            // A second legacy for the same field name raises DuplicateElementException, which is
            // turned into a configuration error.
            fieldLegacies.inject(fieldName, fieldLegacy);
        } catch (DuplicateElementException e) {
            throw newError("already added: " + fieldName);
        }
        return this;
    }

    @Override
    public BeamInfoBuilder<T> renamed(String sourceFieldName, String targetFieldName) {
        if (!(kind == InternalBeamInfo.Kind.NON_ABSTRACT_CLASS ||
                kind == InternalBeamInfo.Kind.ABSTRACT_CLASS ||
                kind == InternalBeamInfo.Kind.ENUM)) {
            throw newError("call only for non abstract class, abstract class or enum");
        }
        try {
            // Sources and targets must both be unique. For example, renaming a to c after b to c
            // fails on the reverse map even though the source a is new.
            renamedFields.inject(sourceFieldName, targetFieldName);
            reverseRenamedFields.inject(targetFieldName, sourceFieldName);
        } catch (DuplicateElementException e) {
            throw newError("already renamed: " + sourceFieldName + " -> " + targetFieldName);
        }
        return this;
    }

    @Override
    public <S extends Beamable> BeamInfoBuilder<T> convert(Class<S> targetClass, Function<T, S> converter) {
        // Converters are allowed only for non-abstract classes and particles.
        if (!(kind == InternalBeamInfo.Kind.NON_ABSTRACT_CLASS || kind == InternalBeamInfo.Kind.PARTICLE)) {
            throw newError("call only for non abstract class or particle");
        }
        // converter::apply adapts the Function to the type Converter takes; each call appends one
        // more converter in call order.
        converters.inject(new Converter<>(targetClass, converter::apply));
        return this;
    }

    public BeamInfo<T> build() {
        // Passes the builders' build results, together with the identity fields fixed at
        // construction, to the BeamInfo constructor.
        return new BeamInfo<>(beamableClass, exportedBeamInfo, vendorId, classId, kind,
                restrictions.build(), fieldLegacies.build(), renamedFields.build(),
                reverseRenamedFields.build(), converters.build());
    }

    private ServiceConfigurationError newError(String message) {
        return newErrorFor(beamableClass, message);
    }

    private static ServiceConfigurationError newErrorFor(@NotNull Class<?> clazz, String message) {
        // Example: a disallowed call on class com.x.Foo produces the message "com.x.Foo: call only
        // for ...".
        return new ServiceConfigurationError(clazz.getName() + ": " + message);
    }
}
