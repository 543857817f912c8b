/*
 * Integer class ids for the collection, single-value, tree and change-event replication types,
 * grouped in numeric ranges. Each value appears only once, so no two constants share an id.
 */
package com.calnolio.base.collection._internal;

public final class CollectionClassIds {

    public static final int CLASS_ID_I_LIST = 1;
    public static final int CLASS_ID_W_LIST = 2;
    public static final int CLASS_ID_I_LIST_SET = 3;
    public static final int CLASS_ID_W_LIST_SET = 4;
    public static final int CLASS_ID_I_SET = 5;
    public static final int CLASS_ID_W_SET = 6;
    public static final int CLASS_ID_I_MAP = 9;
    public static final int CLASS_ID_W_MAP = 10;
    public static final int CLASS_ID_I_LINKED_MAP = 11;
    public static final int CLASS_ID_W_LINKED_MAP = 12;
    public static final int CLASS_ID_I_BOOLEAN_LIST = 30;
    public static final int CLASS_ID_W_BOOLEAN_LIST = 31;
    public static final int CLASS_ID_I_BYTE_LIST = 32;
    public static final int CLASS_ID_W_BYTE_LIST = 33;
    public static final int CLASS_ID_I_INT_LIST = 34;
    public static final int CLASS_ID_W_INT_LIST = 35;
    public static final int CLASS_ID_I_LONG_LIST = 36;
    public static final int CLASS_ID_W_LONG_LIST = 37;
    public static final int CLASS_ID_I_DOUBLE_LIST = 38;
    public static final int CLASS_ID_W_DOUBLE_LIST = 39;
    public static final int CLASS_ID_I_BOOLEAN = 40;
    public static final int CLASS_ID_W_BOOLEAN = 41;
    public static final int CLASS_ID_I_INT = 42;
    public static final int CLASS_ID_W_INT = 43;
    public static final int CLASS_ID_I_LONG = 44;
    public static final int CLASS_ID_W_LONG = 45;
    public static final int CLASS_ID_I_DOUBLE = 46;
    public static final int CLASS_ID_W_DOUBLE = 47;
    public static final int CLASS_ID_I_OBJECT = 48;
    public static final int CLASS_ID_W_OBJECT = 49;
    public static final int CLASS_ID_I_OPTIONAL = 50;
    public static final int CLASS_ID_W_OPTIONAL = 51;
    public static final int CLASS_ID_W_TREE = 52;
    public static final int CLASS_ID_W_BRANCH = 53;
    public static final int CLASS_ID_W_LEAF = 54;
    /**
     * Replication ids run from 60 to 69, one per kind, leaving 55 to 59 unassigned.
     */
    public static final int CLASS_ID_LIST_CHANGE_EVENT_REPLICATION = 60;
    public static final int CLASS_ID_SET_CHANGE_EVENT_REPLICATION = 61;
    public static final int CLASS_ID_MAP_CHANGE_EVENT_REPLICATION = 62;
    public static final int CLASS_ID_TREE_CHANGE_EVENT_REPLICATION = 63;
    public static final int CLASS_ID_BOOLEAN_CHANGE_EVENT_REPLICATION = 64;
    public static final int CLASS_ID_INT_CHANGE_EVENT_REPLICATION = 65;
    public static final int CLASS_ID_LONG_CHANGE_EVENT_REPLICATION = 66;
    public static final int CLASS_ID_DOUBLE_CHANGE_EVENT_REPLICATION = 67;
    public static final int CLASS_ID_OBJECT_CHANGE_EVENT_REPLICATION = 68;
    public static final int CLASS_ID_OPTIONAL_CHANGE_EVENT_REPLICATION = 69;

    /**
     * Private constructor, because the class only holds constants.
     */
    private CollectionClassIds() {
    }
}
