package com.calnolio.base.scotty._internal;

interface WireTags {

    // everything below here is a tag itself
    byte TAG_NULL = (byte) 0x00;

    byte TAG_UTF_8 = (byte) 0x05;
    byte TAG_LATIN1 = (byte) 0x06;

    byte TAG_LIST = (byte) 0x2e;
    byte TAG_MAP = (byte) 0x21;

    // short latin-1 string tags with length between 0 and 32 chars
    byte TAG_SHORT_LATIN1_START = (byte) 0x3a;
    byte TAG_SHORT_LATIN1_END = (byte) 0x5a; // inclusive
    static boolean isShortLatin1Tag(byte tag) {
        return tag >= TAG_SHORT_LATIN1_START && tag <= TAG_SHORT_LATIN1_END;
    }
    int MAX_SHORT_LATIN1_LENGTH = TAG_SHORT_LATIN1_END - TAG_SHORT_LATIN1_START;

    byte TAG_SHORT_LIST_FLAG_START = (byte) 0x0e;
    byte TAG_SHORT_LIST_FLAG_END = (byte) 0x1f;
    int MAX_SHORT_LIST_FLAG_LENGTH = TAG_SHORT_LIST_FLAG_END - TAG_SHORT_LIST_FLAG_START;

    byte TAG_SHORT_MAP_FLAG_START = (byte) 0x23; // inclusive
    byte TAG_SHORT_MAP_FLAG_END = (byte) 0x2c;
    int MAX_SHORT_MAP_FLAG_LENGTH = TAG_SHORT_MAP_FLAG_END - TAG_SHORT_MAP_FLAG_START;

    // -128, a set highest bit marks a compressed long
    byte TAG_COMPRESSED_LONG_FLAG = (byte) 0x80;

    static boolean isCompressedLong(byte tag) {
        return (tag & ~0x7f) != 0;
    }

    byte TAG_V2_REF = (byte) 0x7e; // 0b01111110

    byte TAG_V2_OBJECT_START_WITH_CLASS_DEF_V1 = (byte) 0x7c; // binary 01111100 // 0b01111100 // 0x7c

    byte TAG_V2_OBJECT_START_WITH_CLASS_REF_V1 = (byte) 0x7d; // binary 01111101 // 0b01111101 // 0x7d

    String FIELD_REF = "$ref";

    byte TAG_V2_FLOAT_4 = 1; // 0x01;
    byte TAG_V2_FLOAT_8 = 2; // 0x02;
    byte TAG_V2_DECIMAL_3 = 3; // 0x03;
    byte TAG_V2_DECIMAL_6 = 4; // 0x04;

    byte TAG_V2_BYTE_ARRAY = 7; // 0x07;
    byte TAG_V2_BOOLEAN_ARRAY = 8; // 0x08;

    byte TAG_V2_TRUE = 0x0b;
    byte TAG_V2_FALSE = 0x0c;

    byte TAG_V2_SECRET = 0x7F; // 127

    byte TAG_V2_OBJECT_START_WITH_CLASS_DEF_V2 = (byte) 0x75; // binary 01110101 // 0b01110101 // 0x75
    byte TAG_V2_OBJECT_START_WITH_CLASS_REF_V2 = 0x76; // 0b01110110
    byte TAG_V2_FACELESS_START_WITH_CLASS_REF = 0x77; // 0b01110111

    byte TAG_V9_START_OBJECT_GRAPH = 0x68; // = 'h'
    byte TAG_V9_OBJECT_GRAPH_END = 0x6D; // = 'm'

    byte TAG_V9_BYTE = 1; // = 01 dec
    byte TAG_V9_INT = 2; // = 02 dec
    byte TAG_V9_LONG = 3; // = 03 dec
    byte TAG_V9_DOUBLE = 4; // = 04 dec

    byte TAG_V9_FLOAT_4 = 11;
    byte TAG_V9_FLOAT_8 = 12;

    byte TAG_V9_FALSE = 0x67; // = 'g'
    byte TAG_V9_TRUE = (byte) 0x75; // 01110101

    byte TAG_V9_BOOLEAN_ARRAY = 118; // = 'v'
    byte TAG_V9_BYTE_ARRAY = 119; // = 'w'
    byte TAG_V9_INT_ARRAY = 120; // = 'x'
    byte TAG_V9_LONG_ARRAY = 121; // = 'y'
    byte TAG_V9_DOUBLE_ARRAY = 122; // = 'z'

    byte TAG_V9_CLASS_DEF = (byte) 124; // = '|'
    byte TAG_V9_CLASS_DEF_ONLY_MANDATORY_FIELDS = (byte) 125; // = '}'

    byte TAG_V9_CLASS_REF = (byte) 126; // = '~'
    byte TAG_V9_REF = (byte) 127;
}
