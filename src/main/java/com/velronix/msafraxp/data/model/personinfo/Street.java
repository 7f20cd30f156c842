/*
 * Serializable wrapper for one nullable string, exposed by getValue and used as the only input to
 * toString, hashCode and equals.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Street implements Serializable
{
    private String value;

    public final String getValue()
    {
        return this.value;
    }

    @Override
    public String toString() {
        return "Street(value=" + this.value + ")";
    }

    @Override
    public int hashCode() {
        // The hash is the string's own hash, or 0 for null, which stays consistent with equals
        // comparing the strings null-safely.
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Street) {
                Street street = (Street)o;
                if (Intrinsics.areEqual(this.value, street.value)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
