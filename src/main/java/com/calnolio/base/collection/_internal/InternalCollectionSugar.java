package com.calnolio.base.collection._internal;

import com.calnolio.base.collection.RCollection;

public final class InternalCollectionSugar {
    private InternalCollectionSugar() {
    }

    /**
     * Produces the next public revision.
     *
     * @param publicRevision current revision
     * @return the revision incremented by 1, or -1 if it is negative or can't be incremented any further
     */
    public static int calcNextPublicRevision(
            int publicRevision
    ) {
        return
                0 <= publicRevision && publicRevision < Integer.MAX_VALUE ?
                        publicRevision + 1 :
                        RCollection.UNKNOWN_REVISION;
    }

    /**
     * Calculates a private revision.
     *
     * @return {@code revision} unless it is unknown; otherwise {@code old + 1} if {@code old} is below -1,
     * else {@link Integer#MIN_VALUE}
     */
    public static int toPrivateRevision(
            int old,
            int revision
    ) {
        return
                (revision == RCollection.UNKNOWN_REVISION) ?
                        (old < RCollection.UNKNOWN_REVISION ? old + 1 : Integer.MIN_VALUE) :
                        revision;
    }
}
