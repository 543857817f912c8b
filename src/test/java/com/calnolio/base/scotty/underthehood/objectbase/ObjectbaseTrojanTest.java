package com.calnolio.base.scotty.underthehood.objectbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.WList;

import org.junit.jupiter.api.Test;

class ObjectbaseTrojanTest
{
    @Test
    void persistentValueIsObjectbasedOnceTheObjectbaseSetsItsId()
    {
        WList<String> list = WList.of("a");
        Objectbased objectbased = (Objectbased) list;
        objectbased.o_initTransientContent(); // nothing to do without an objectbase
        assertEquals(WList.of("a"), list);
        assertEquals(0, ObjectbaseTrojan.beamableValueGetter.applyAsInt(list));
        assertFalse(objectbased._isObjectbased());
        ObjectbaseTrojan.beamableValueSetter.accept(list, 5);
        assertEquals(5, ObjectbaseTrojan.beamableValueGetter.applyAsInt(list));
        assertTrue(objectbased._isObjectbased());
    }
}
