package com.calnolio.base.scotty._internal;

final class FieldEntry
{
    final String fieldName;
    final String descriptor;
    
    FieldEntry(String fieldName, String descriptor)
    {
        super();
        this.fieldName = fieldName;
        this.descriptor = descriptor;
    }
}
