/*
 * An immutable pair of a type name and a field name, stored unchecked.
 */
package com.calnolio.base.scotty._internal;

final class FieldEntry
{
    final String typeName;
    final String fieldName;
    
    FieldEntry(String typeName, String fieldName)
    {
        super();
        this.typeName = typeName;
        this.fieldName = fieldName;
    }
}
