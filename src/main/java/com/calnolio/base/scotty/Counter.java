package com.calnolio.base.scotty;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.superjava.Final;

/**
 * Can be used to refuse the beaming if serialization gets too big.
 */
public interface Counter<T> {

    /**
     *
     * @return The sum of the {@link BeamInfo#virtualBytes} of all beamed beamables.
     */
    long totalVirtualBytes();

    /**
     * Resets everything to zero.
     */
    T reset();

    /**
     * A low value (negative or very low) deactivates any limit checks.
     */
    long virtualBytesLimit();

    /**
     * @return this
     */
    T virtualBytesLimit(long virtualBytesLimit);

    /**
     * @see #virtualBytesLimit()
     */
    @Final
    default T virtualBytesLimitMB(int mb) {
        return virtualBytesLimit(mb * 1024L * 1024L);
    }

    /**
     * A low value (negative or very low) deactivates any limit checks.
     */
    int stackLimit();

    /**
     * @return this
     */
    T stackLimit(int stackLimit);

    boolean insightEnabled();

    /**
     * @return this
     * @see #insight()
     */
    T insightEnabled(boolean enable);

    /**
     * Statistics about the beamed classes and the deepest stack.
     *
     * @see #insightEnabled(boolean)
     */
    Insight insight();

    interface Insight {

        RList<ClassInsight> classInsights();

        @Final
        default int maxStackSize() {
            return maxStack().size();
        }

        RList<String> maxStack();

    }

    interface ClassInsight {

        String name();

        long totalInstances();

        long totalVirtualBytes();

        String debugInfo();
    }

    String debugInfo();

}
