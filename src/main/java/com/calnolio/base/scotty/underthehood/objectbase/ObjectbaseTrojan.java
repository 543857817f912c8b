package com.calnolio.base.scotty.underthehood.objectbase;

import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

/**
 * Gives the objectbase access to the objectbase ids of the Persistent* classes (their static initializers set the
 * setters and getters) and leads the field access of objectbased objects through the transaction's objectbase.
 */
public final class ObjectbaseTrojan {

    private ObjectbaseTrojan() {
    }

    public static ObjIntConsumer<Object> beamableObjectSetter;
    public static ToIntFunction<Object> beamableObjectGetter;
    public static ObjIntConsumer<Object> beamableValueSetter;
    public static ToIntFunction<Object> beamableValueGetter;
    public static ObjIntConsumer<Object> deeplyImmutableBeamableObjectSetter;
    public static ToIntFunction<Object> deeplyImmutableBeamableObjectGetter;
    public static ObjIntConsumer<Object> deeplyImmutableBeamableValueSetter;
    public static ToIntFunction<Object> deeplyImmutableBeamableValueGetter;

    public static Object _txn_getFieldValue(ObjectbasedBeamableObject o, int fieldOrderId) {
        if (!o._isObjectbased()) {
            return o._getFieldValue(fieldOrderId);
        }
        final Txn txn = Txn.current();
        return txn.objectbase().beamableChangeManager().get(o, fieldOrderId, txn);
    }

    public static void _txn_setFieldValue(ObjectbasedBeamableObject o, Object value, int fieldOrderId) {
        if (!o._isObjectbased()) {
            o._setFieldValue(fieldOrderId, value);
            return;
        }
        final Txn txn = Txn.current();
        txn.objectbase().beamableChangeManager().set(o, fieldOrderId, value, txn);
    }

    // the transient content is initialized by the objectbase itself; without an objectbase there is none

    public static void initTransientContent(ObjectbasedBeamableObject o, boolean initial) {
    }

    public static void initTransientListContentForObjectbase(Objectbased list) {
    }

    public static void initTransientMapContentForObjectbase(Objectbased map) {
    }

    public static void initTransientSetContentForObjectbase(Objectbased set) {
    }

    public static void initTransientSoloContentForObjectbase(Objectbased solo) {
    }
}
