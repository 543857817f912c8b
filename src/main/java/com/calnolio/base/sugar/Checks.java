package com.calnolio.base.sugar;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Checks
{
    // Private constructor to prevent instantiation
    private Checks() {}
    
    // Ensures the truth of an expression involving one or more parameters to the calling method.
    public static void checkArgument(boolean condition)
    {
        if (!condition) throw new IllegalArgumentException();
    }

    // Ensures the truth of an expression involving one or more parameters to the calling method.
    public static void checkArgument(boolean condition, @NotNull String message)
    {
        if (!condition) throw new IllegalArgumentException(message);
    }

    // Ensures the truth of an expression involving one or more parameters to the calling
    // method.
    public static void checkArgument(
            boolean condition,
            @NotNull String template,
            @Nullable Object @Nullable ... args
    )
    {
        if (!condition) throw new IllegalArgumentException(format(template, args));
    }

    // Ensures the condition holds for the given value and returns the value; the error
    // message includes the value.
    public static int checkArgument(int value, boolean condition, @NotNull String message)
    {
        if (!condition) throw new IllegalArgumentException(format(message + ", was %s", value));
        return value;
    }

    // Ensures the object passed as an argument is null.
    public static void checkArgumentNull(@Nullable Object reference, @NotNull String message)
    {
        if (reference != null) throw new IllegalArgumentException(message);
    }

    // Ensures the truth of an expression involving the state of the calling instance, but
    // not involving any parameters to the calling method.
    public static void checkState(boolean condition)
    {
        if (!condition) throw new IllegalStateException();
    }

    // Ensures the truth of an expression involving the state of the calling instance, but
    // not involving any parameters to the calling method.
    public static void checkState(boolean condition, @NotNull String message)
    {
        if (!condition) throw new IllegalStateException(message);
    }

    // Ensures the truth of an expression involving the state of the calling instance, but
    // not involving any parameters to the calling method.
    public static void checkState(
            boolean condition,
            @NotNull String template,
            @Nullable Object @Nullable ... args
    )
    {
        if (!condition) throw new IllegalStateException(format(template, args));
    }


    public static @NotNull <T> T checkStateNotNull(@Nullable T reference)
    {
        if (reference == null) throw new IllegalStateException();
        return reference;
    }

    public static @NotNull <T> T checkStateNotNull(@Nullable T reference, @NotNull String message)
    {
        if (reference == null) throw new IllegalStateException(message);
        return reference;
    }

    public static @NotNull <T> T checkStateNotNull(
            @Nullable T reference,
            @NotNull String template,
            @Nullable Object @Nullable ... args
    )
    {
        if (reference == null) throw new IllegalStateException(format(template, args));
        return reference;
    }

    // Ensures the object passed as a state check is null.
    public static void checkStateNull(@Nullable Object reference)
    {
        if (reference != null) throw new IllegalStateException();
    }

    // Ensures the object passed as a state check is null.
    public static void checkStateNull(@Nullable Object reference, @NotNull String message)
    {
        if (reference != null) throw new IllegalStateException(message);
    }

    // Asserts that an object reference is not null; only checked when assertions are enabled.
    public static @NotNull <T> T assertNotNull(@Nullable T reference)
    {
        if (!assertionsOff)
        {
            if (reference == null) throw new AssertionError();
        }
        return reference;
    }

    // Asserts that an object reference is null; only checked when assertions are enabled.
    public static void assertNull(@Nullable Object reference)
    {
        if (!assertionsOff)
        {
            if (reference != null) throw new AssertionError();
        }
    }

    // Ensures that index specifies a valid element in an array, list or string of size
    // size. An element index may range from zero, inclusive, to size, exclusive.
    public static int checkIndex(int index, int size)
    {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException(indexMessage(index, size));
        return index;
    }

    // Ensures that rangeStart and rangeSize describe a valid range within an array, list or
    // string of the given size.
    public static void checkRange(int rangeStart, int rangeSize, int size)
    {
        checkIndex(rangeStart >= 0, "rangeStart (%s) must be >= 0", rangeStart);
        checkIndex(rangeSize >= 0, "rangeSize (%s) must be >= 0", rangeSize);
        checkIndex(size >= 0 && rangeSize <= size - rangeStart,
                "rangeStart (%s) + rangeSize (%s) must be <= size (%s)", rangeStart, rangeSize, size);
    }

    public static void checkIndex(boolean condition)
    {
        if (!condition) throw new IndexOutOfBoundsException();
    }

    public static void checkIndex(boolean condition, @NotNull String message)
    {
        if (!condition) throw new IndexOutOfBoundsException(message);
    }

    // Ensures the truth of an expression involving one or more parameters to the calling
    // method.
    public static void checkIndex(
            boolean condition,
            @NotNull String template,
            @Nullable Object @Nullable ... args
    )
    {
        if (!condition) throw new IndexOutOfBoundsException(format(template, args));
    }

    private static String indexMessage(int index, int size)
    {
        if (index < 0)
        {
            return format("index (%s) must not be negative", index);
        }
        if (size < 0)
        {
            throw new IllegalArgumentException("negative size: " + size);
        }
        else
        { // index >= size
            return format("index (%s) must be less than size (%s)", index, size);
        }
    }

    // Substitutes each {@code %s} in {@code template} with an argument. These are matched by
    // position - the first {@code %s} gets {@code args[0]}, etc. If there are more arguments
    // than placeholders, the unmatched arguments will be appended to the end of the formatted
    // message in square braces.
    private static String format(@NotNull String template, @Nullable Object @Nullable ... args)
    {
        // A null varargs array is shown as a single placeholder argument.
        if (args == null)
        {
            args = new Object[] { "(Object[])null" };
        }
        else
        {
            for (int i = 0; i < args.length; i++)
            {
                args[i] = safeToString(args[i]);
            }
        }
        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart = 0;
        int i = 0;
        while (i < args.length)
        {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1)
            {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length)
        {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length)
            {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    private static String safeToString(@Nullable Object object)
    {
        try
        {
            if (object == null)
            {
                return "null";
            }
            else if (object.getClass().isArray())
            {
                if (object instanceof boolean[])
                {
                    return Arrays.toString((boolean[]) object);
                }
                if (object instanceof byte[])
                {
                    return Arrays.toString((byte[]) object);
                }
                if (object instanceof short[])
                {
                    return Arrays.toString((short[]) object);
                }
                if (object instanceof int[])
                {
                    return Arrays.toString((int[]) object);
                }
                if (object instanceof long[])
                {
                    return Arrays.toString((long[]) object);
                }
                if (object instanceof float[])
                {
                    return Arrays.toString((float[]) object);
                }
                if (object instanceof double[])
                {
                    return Arrays.toString((double[]) object);
                }
                if (object instanceof char[])
                {
                    return Arrays.toString((char[]) object);
                }
                return Arrays.toString((Object[]) object);
            }
            return object.toString();
        }
        catch (RuntimeException e)
        {
            String className = object.getClass().getName();
            String identityHashCodeHex = Integer.toHexString(System.identityHashCode(object));
            return "<" + className + '@' + identityHashCodeHex + " threw " + e.getClass().getName() + " with message " + e.getMessage() + '>';
        }
    }

    private static final boolean assertionsOff;
    static
    {
        assertionsOff = !Checks.class.desiredAssertionStatus();
    }
}
