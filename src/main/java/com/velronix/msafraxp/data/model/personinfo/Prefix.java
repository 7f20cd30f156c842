/*
 * Serializable wrapper around one nullable string with no getter, so the value shows only through
 * toString, equals and hashCode.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Prefix implements Serializable
{
    private String value;

    @Override
    public String toString() {
        return "Prefix(value=" + this.value + ")";
    }

    @Override
    public int hashCode() {
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Prefix) {
                Prefix prefix = (Prefix)o;
                // Values match when both are null or the strings are equal; a non-Prefix or null
                // argument gives false.
                if (Intrinsics.areEqual(this.value, prefix.value)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
