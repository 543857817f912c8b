package com.calnolio.base.scotty._internal;

/**
 * Heap size estimates that assume a 12-byte object header and 8-byte alignment.
 */
final public class VirtualSizes {
    private VirtualSizes() {
    }

    /*
    OBJECT LAYOUT:
    - 8 bytes mark
    - 4 bytes reference to class → 8+4=12
    alignment:
    - the size of every object is rounded up to a multiple of 8
     */
    private static final int HEADER_SIZE = 2 * 4 + 4;

    /**
     * Adds the header and rounds up to 8. objectSize(4) = 12+4 = 16; objectSize(8) = 20, rounded
     * to 24.
     */
    public static long objectSize(long rawSize) {
        long alignedSize = HEADER_SIZE + rawSize;
        long remainder = alignedSize % 8;
        if (remainder > 0) {
            alignedSize += (8 - remainder);
        }
        return alignedSize;
    }

    /*
    ARRAY LAYOUT:
    - array objects get an additional header on top of their elements
    */
    private static final long ARRAY_HEADER_SIZE = 20;

    // basic field sizes
    public static final int REF = 4;
    public static final int BOOLEAN = 1;
    public static final int BYTE = 1;
    public static final int INT = 4;
    /**
     * Evaluates to 16; LONG_OBJECT_SIZE and DOUBLE_OBJECT_SIZE evaluate to 24.
     */
    static final int INT_OBJECT_SIZE = (int) objectSize(INT);
    public static final int LONG = 8;
    static final int LONG_OBJECT_SIZE = (int) objectSize(LONG);
    public static final int DOUBLE = 8;
    static final int DOUBLE_OBJECT_SIZE = (int) objectSize(DOUBLE);

    // arrays
    static long byteArraySize(int length) {
        // The cast to long keeps large lengths from overflowing int. The object header is added on
        // top of the array header: byteArraySize(3) = 12+20+3 = 35, rounded to 40.
        return objectSize(ARRAY_HEADER_SIZE + (long) length * BYTE);
    }

    static long booleanArraySize(int length) {
        return objectSize(ARRAY_HEADER_SIZE + (long) length * BOOLEAN);
    }

    static long intArraySize(int length) {
        return objectSize(ARRAY_HEADER_SIZE + (long) length * INT);
    }

    static long longArraySize(int length) {
        return objectSize(ARRAY_HEADER_SIZE + (long) length * LONG);
    }

    static long doubleArraySize(int length) {
        return objectSize(ARRAY_HEADER_SIZE + (long) length * DOUBLE);
    }

    static long refArraySize(int length) {
        return objectSize(ARRAY_HEADER_SIZE + (long) length * REF);
    }

    /**
     * Size of an array holding three references per element.
     */
    private static final int REF_TRIPLE_FACTOR = 3;
    /**
     * refTripleArraySize(2) = 12+20+2*4*3 = 56.
     */
    static long refTripleArraySize(int length) {
        return objectSize(ARRAY_HEADER_SIZE + (long) length * REF * REF_TRIPLE_FACTOR);
    }

    // (String objects also have additional fields that have to be added in addition to the size of the backing array)
    private static final long STRING_FIELD_SIZES = INT // int hash
            + BYTE // coder (Latin1 or UTF-16 flag)
            + REF; // value array
    /**
     * Adds the String object (12+4+1+4 = 21, rounded to 24) to a backing array estimated at INT
     * plus 1 or 2 bytes per char. Length 5 in Latin1 gives 24 + 24 = 48.
     */
    static long stringSize(int length, boolean isLatin1) {
        final int stringFieldSizes = (int) objectSize(STRING_FIELD_SIZES);
        return stringFieldSizes + (isLatin1 ? objectSize(INT + (long) length * BYTE) : objectSize(INT + (long) length * 2));
    }
}
