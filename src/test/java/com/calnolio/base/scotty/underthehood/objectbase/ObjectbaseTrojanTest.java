/*
 * Checks, through the beamable value that ObjectbaseTrojan reads and writes on a collection, when
 * a WList or WTree counts as objectbased and where its reads and changes then go. The first test
 * turns a plain list objectbased by setting that value. The second builds a proxy Objectbase that
 * records every change-manager call, hands it out from a Txn registered on the test thread, and
 * compares the recorded call names. Setting the value back to 0 at the end lets the list read its
 * own content again.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.tree.WLeaf;
import com.calnolio.base.collection.tree.WTree;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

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
        // A fresh list answers 0 and is not objectbased; with nothing else changed, setting the
        // value to 5 makes it objectbased.
        assertEquals(0, ObjectbaseTrojan.beamableValueGetter.applyAsInt(list));
        assertFalse(objectbased._isObjectbased());
        ObjectbaseTrojan.beamableValueSetter.accept(list, 5);
        assertEquals(5, ObjectbaseTrojan.beamableValueGetter.applyAsInt(list));
        assertTrue(objectbased._isObjectbased());
    }

    /** The calling program's objectbase, as small as can be: its change managers note the calls and answer 0 or null. */
    private static Objectbase objectbase(List<String> calls)
    {
        ClassLoader loader = Objectbase.class.getClassLoader();
        // Each method called on the Objectbase proxy ignores its arguments and returns a fresh
        // proxy of the interface that method returns, so every change-manager getter yields a
        // recorder without the test naming its type.
        return (Objectbase) Proxy.newProxyInstance(loader, new Class<?>[] { Objectbase.class },
                (objectbase, getter, none) -> Proxy.newProxyInstance(loader, new Class<?>[] { getter.getReturnType() },
                        (manager, method, args) -> {
                            // The record joins getter and manager method, e.g.
                            // listChangeManager.injectAt, and all managers append to the same
                            // shared list.
                            calls.add(getter.getName() + "." + method.getName());
                            // The boxed 0 is unboxed by the proxy for an int result; any other
                            // return type gets null.
                            return method.getReturnType() == int.class ? (Object) 0 : null;
                        }));
    }

    @Test
    void changesOfAnObjectbasedCollectionReachTheChangeManagerOfTheCallingProgramsObjectbase()
    {
        List<String> calls = new ArrayList<>();
        Objectbase objectbase = objectbase(calls);
        // The Txn only supplies the proxy objectbase; cancel checks do nothing and transient
        // instances get 0.
        Txn txn = new Txn()
        {
            @Override
            public void checkCanceled()
            {
            }

            @Override
            public Objectbase objectbase()
            {
                return objectbase;
            }

            @Override
            public int newTransientInstance(Objectbased objectbased)
            {
                return 0;
            }
        };
        WList<String> list = WList.of("a");
        WTree<String> tree = WTree.of(WLeaf.of("r"));
        // Values 5 and 6 make both collections objectbased, so their reads and changes go to the
        // objectbase rather than to their own content.
        ObjectbaseTrojan.beamableValueSetter.accept(list, 5);
        ObjectbaseTrojan.beamableValueSetter.accept(tree, 6);
        // Registering binds the Txn to this thread for the calls inside; the finally deregisters
        // it even when an assertion fails, so later tests on this thread run without it.
        txn.registerToThread();
        try {
            list.inject("b");
            assertFalse(tree.hasRoot()); // an objectbased tree reads its fields from the objectbase, which knows no root here
        }
        finally {
            txn.deRegisterFromThread();
        }
        List<String> expected = List.of("listChangeManager.injectAt", "listChangeManager.setRevision", "beamableChangeManager.get");
        // containsAll lets further calls and any order pass; the message prints what was recorded.
        assertTrue(calls.containsAll(expected), calls.toString());
        // Back at 0 the list reads its own content, still only a, because the inject went to the
        // change manager.
        ObjectbaseTrojan.beamableValueSetter.accept(list, 0);
        assertEquals(WList.of("a"), list);
    }
}
