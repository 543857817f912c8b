/*
 * Describes how one beamable type is identified and checked. Static factories check the vendor and
 * class ids and the shape of the class (abstract, final, interface, enum, particle), then tag the
 * info with a Kind. Both constructors throw ServiceConfigurationError for a class that doesn't
 * implement Beamable, or that implements DeeplyImmutable without DeeplyImmutableBeamable. Check,
 * added, renamed and convert leave this info unchanged: each copies its current state into a fresh
 * BeamInfoBuilder and applies the change there. Constructors such as AbstractDec's call validate
 * to run the restriction functions, and beamId builds the BeamId from the two ids on first use.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty._internal.Converter;
import com.calnolio.base.scotty._internal.InternalBeamInfo;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.DeeplyImmutable;

import java.lang.reflect.Modifier;
import java.util.ServiceConfigurationError;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Meta information on a beamable class: its beam id, its kind, and the restrictions,
 * added and renamed fields and converters used when beaming its instances.
 */
@SuppressWarnings("NonAtomicOperationOnVolatileField")
public final class BeamInfo<T extends Beamable> extends InternalBeamInfo<T> implements BeamInfoConfigurer<T> {

    /**
     * Creates the info of a non-abstract class that is not a particle.
     *
     * @param vendorId must not be negative
     * @param classId  must not be negative
     */
    public static <T extends BeamableObject> BeamInfo<T> of(Class<T> beamClass, int vendorId, int classId) {
        checkIds(vendorId, classId);
        // Particles must go through ofParticle instead, which also demands a final class.
        Checks.checkArgument(!BeamableParticle.class.isAssignableFrom(beamClass), "class (%s) must not a BeamableParticle", beamClass.getName());
        Checks.checkArgument(!Modifier.isAbstract(beamClass.getModifiers()), "class (%s) must not be abstract", beamClass.getName());
        return new BeamInfo<>(beamClass, vendorId, classId, null, Kind.NON_ABSTRACT_CLASS);
    }

    /**
     * Used for extensions of Beamable
     */
    public static <T extends Beamable> BeamInfo<T> ofInterface(Class<T> beamClass) {
        Checks.checkArgument(Modifier.isInterface(beamClass.getModifiers()), "class (%s) must be an interface", beamClass.getName());
        // Interfaces skip checkIds and carry -1 for both ids, so calling beamId() on such an info
        // passes -1 to BeamId.of.
        return new BeamInfo<>(beamClass, -1, -1, null, Kind.INTERFACE);
    }

    public static <T extends BeamableObject> BeamInfo<T> ofAbstract(Class<T> beamClass, int vendorId, int classId) {
        checkIds(vendorId, classId);
        // Unlike ofInterface, abstract classes need non-negative ids.
        Checks.checkArgument(Modifier.isAbstract(beamClass.getModifiers()), "class (%s) must be abstract", beamClass.getName());
        return new BeamInfo<>(beamClass, vendorId, classId, null, Kind.ABSTRACT_CLASS);
    }

    public static <T extends BeamableEnum> BeamInfo<T> ofEnum(Class<T> beamClass, int vendorId, int classId) {
        checkIds(vendorId, classId);
        Checks.checkArgument(beamClass.isEnum(), "class (%s) must be an enum", beamClass.getName());
        // isEnum alone is not enough; the enum must also implement BeamableEnum, which is checked
        // at runtime in case the generic bound was bypassed through raw types.
        Checks.checkArgument(BeamableEnum.class.isAssignableFrom(beamClass), "class (%s) must implement BeamableEnum", beamClass.getName());
        return new BeamInfo<>(beamClass, vendorId, classId, null, Kind.ENUM);
    }

    public static <T extends BeamableParticle> BeamInfo<T> ofParticle(@NotNull Class<T> beamClass, int vendorId, int classId) {
        checkIds(vendorId, classId);
        Checks.checkArgument(!Modifier.isAbstract(beamClass.getModifiers()), "class (%s) must not be abstract", beamClass.getName());
        // A particle class must be concrete and final; abstract particle bases such as AbstractDec
        // use ofAbstract instead.
        Checks.checkArgument(Modifier.isFinal(beamClass.getModifiers()), "class (%s) must be final", beamClass.getName());
        return new BeamInfo<>(beamClass, vendorId, classId, null, Kind.PARTICLE);
    }

    public static <T extends BeamableObject> BeamInfo<T> ofInternal(@NotNull Class<T> beamClass,
                                                                    @NotNull BeamInfo<? extends Beamable> exportedBeamInfo,
                                                                    int vendorId,
                                                                    int classId) {
        checkIds(vendorId, classId);
        Checks.checkArgument(!BeamableParticle.class.isAssignableFrom(beamClass), "class (%s) must not a BeamableParticle", beamClass.getName());
        Checks.checkArgument(!Modifier.isAbstract(beamClass.getModifiers()), "class (%s) must not be abstract", beamClass.getName());
        // The linked info must have Kind.EXPORTED, as ofExported produces; the unchecked cast
        // below widens its type parameter to Beamable for storage.
        Checks.checkArgument(exportedBeamInfo.kind == Kind.EXPORTED, "class (%s) must be an exported class", exportedBeamInfo.clazz.getName());
        //noinspection unchecked
        return new BeamInfo<>(beamClass, vendorId, classId, (BeamInfo<Beamable>) exportedBeamInfo, Kind.INTERNAL);
    }

    public static <T extends Beamable> BeamInfo<T> ofExported(Class<T> beamClass,
                                                              int vendorId,
                                                              int classId) {
        checkIds(vendorId, classId);
        Checks.checkArgument(Modifier.isInterface(beamClass.getModifiers()), "class (%s) must be an interface", beamClass.getName());
        // Exported types are interfaces like those of ofInterface, but they carry real, checked
        // ids.
        return new BeamInfo<>(beamClass, vendorId, classId, null, Kind.EXPORTED);
    }

    @SuppressWarnings("RedundantThrows")
    public final Type type;

    private BeamInfo(@NotNull Class<T> beamClass,
                     int vendorId,
                     int classId,
                     @Nullable BeamInfo<Beamable> exportedBeamInfo,
                     Kind kind) {

        //noinspection unchecked
        super(beamClass, vendorId, classId, exportedBeamInfo, kind);

        type = Types.ofObject(this);

        // Checked at runtime because raw types can get past the generic bound; the failure is a
        // ServiceConfigurationError naming the class.
        if (!Beamable.class.isAssignableFrom(beamClass)) {
            throw newError("clazz " + beamClass.getName() + " doesn't implement Beamable");
        }

        // A DeeplyImmutable class must opt in through DeeplyImmutableBeamable, otherwise
        // construction fails.
        if (DeeplyImmutable.class.isAssignableFrom(beamClass) && !DeeplyImmutableBeamable.class.isAssignableFrom(beamClass)) {
            throw newError("clazz " + beamClass.getName() + " implements Immutable but not DeeplyImmutableBeamable (please implement DeeplyImmutableBeamable instead)");
        }
    }

    /**
     * Package-private full constructor that also takes restrictions, added-field legacies, both
     * rename directions and converters; it repeats the class checks of the private constructor.
     */
    BeamInfo(@NotNull Class<T> beamClass,
             @Nullable BeamInfo<Beamable> exportedBeamInfo,
             int vendorId,
             int classId,
             @NotNull Kind kind,
             @NotNull IList<Function<T, String>> restrictions,
             @NotNull IMap<String, Legacy.FieldLegacy> legacies,
             @NotNull IMap<String, String> renamedFields,
             @NotNull IMap<String, String> reverseRenamedFields,
             @NotNull IList<Converter<T>> converters) {

        //noinspection unchecked
        super(beamClass, vendorId, classId, exportedBeamInfo, kind, restrictions, legacies, renamedFields, reverseRenamedFields, converters);

        type = Types.ofObject(this);

        if (!Beamable.class.isAssignableFrom(beamClass)) {
            throw newError("clazz " + beamClass.getName() + " doesn't implement Beamable");
        }

        if (DeeplyImmutable.class.isAssignableFrom(beamClass) && !DeeplyImmutableBeamable.class.isAssignableFrom(beamClass)) {
            throw newError("clazz " + beamClass.getName() + " implements Immutable but not ImmutableBeamable (please implement ImmutableBeamable instead)");
        }
    }

    @Override
    public BeamInfoBuilder<T> check(Function<T, String> checkFunction) {
        // Returns a new builder seeded with this info's state plus the extra check; this info
        // keeps its own restriction list.
        return toBuilder().check(checkFunction);
    }

    @Override
    public BeamInfoBuilder<T> added(String fieldName, Legacy.FieldLegacy fieldLegacy) {
        return toBuilder().added(fieldName, fieldLegacy);
    }

    @Override
    public BeamInfoBuilder<T> renamed(String sourceFieldName, String targetFieldName) {
        return toBuilder().renamed(sourceFieldName, targetFieldName);
    }

    @Override
    public <S extends Beamable> BeamInfoBuilder<T> convert(Class<S> targetClass, Function<T, S> converter) {
        return toBuilder().convert(targetClass, converter);
    }

    public void validate(T beamable) throws IllegalArgumentException {
        // Restrictions run in list order and the first non-null message becomes an
        // IllegalArgumentException; null means the instance passed, so an info without
        // restrictions accepts every instance.
        if (hasRestrictions()) {
            for (Function<T, String> validation : restrictions()) {
                final String message = validation.apply(beamable);
                if (message != null) {
                    throw new IllegalArgumentException(message);
                }
            }
        }
    }

    /**
     * @return the beam id made of vendorId and classId, created on first use.
     */
    public BeamId beamId() {
        // Built once from vendorId and classId on the first call, then returned from the cache on
        // later calls.
        if (cachedBeamId == null) {
            cachedBeamId = BeamId.of(vendorId, classId);
        }
        return cachedBeamId;
    }

    private @Nullable BeamId cachedBeamId;

    private static void checkIds(int vendorId, int classId) {
        // Zero is allowed for both ids; only negative values are rejected.
        Checks.checkArgument(vendorId >= 0, "vendorId must not be negative");
        Checks.checkArgument(classId >= 0, "classId must not be negative");
    }

    private ServiceConfigurationError newError(String message) {
        return newErrorFor(clazz, message);
    }

    private static ServiceConfigurationError newErrorFor(@NotNull Class<?> clazz, String message) {
        // Prefixes the class name to the message, so the constructor errors name the class twice.
        return new ServiceConfigurationError(clazz.getName() + ": " + message);
    }

    private BeamInfoBuilder<T> toBuilder() {
        // Copies class, exported link, ids and kind first, then replays each restriction, added
        // field, rename and converter through the builder's own methods, in that order.
        final BeamInfoBuilder<T> builder = new BeamInfoBuilder<>(clazz, exportedBeamInfo, vendorId, classId, kind);
        for (Function<T, String> restriction : restrictions()) {
            builder.check(restriction);
        }
        addedFieldNameInTunnelToDefaultValue().forEach(e -> builder.added(e.key(), e.value()));
        // Each entry's key is passed as the source field name and its value as the target name.
        renamedMessageToSource().forEach(e -> builder.renamed(e.key(), e.value()));
        for (Converter<T> c : converters()) {
            // The raw cast to Class<Beamable> lets the stored target class fit the type parameter
            // of convert.
            builder.convert((Class<Beamable>) c.targetClass, c.converter);
        }
        return builder;
    }
}
