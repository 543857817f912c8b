/*
 * Holds static hooks that convert secret values to and from bytes and recognise secret classes.
 * Callers outside these methods must set them before use. The conversions only check that a hook
 * exists when assertions are enabled. Without assertions, a missing hook fails at the call. The
 * class check treats a missing checker as "not secret".
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.sugar.function.ToBooleanFunction;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScottyV2SecretHandler
{
    public static IoFunction<IByteList, Beamable> SECRET_BUILDER;
    public static IoFunction<Beamable, IByteList> I_BYTE_LIST_BUILDER;
    public static ToBooleanFunction<Class> SECRET_CLASS_CHECKER;


    private ScottyV2SecretHandler()
    {
        super();
    }

    static Beamable toBeamable(IByteList data) throws IOException
    {
        assert SECRET_BUILDER != null;
        return SECRET_BUILDER.apply(data);
    }

    /**
     * Null counts as not secret, so callers need no separate null check.
     */
    static boolean isSecret(@Nullable Beamable beamable)
    {
        if (beamable == null)
        {
            return false;
        }
        return isSecretClass(beamable.getClass());
    }

    static boolean isSecretClass(@NotNull Class<?> clz)
    {
        return SECRET_CLASS_CHECKER != null && SECRET_CLASS_CHECKER.applyAsBoolean(clz);
    }

    static IByteList toByteList(Beamable beamable) throws IOException
    {
        assert I_BYTE_LIST_BUILDER != null;
        return I_BYTE_LIST_BUILDER.apply(beamable);
    }
}
