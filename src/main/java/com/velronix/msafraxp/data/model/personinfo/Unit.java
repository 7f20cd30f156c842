/*
 * Serializable wrapper around one nullable string, read through getValue. Regadd holds one in its
 * unit field and folds its hash in last.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Unit implements Serializable
{
    private String value;

    public final String getValue()
    {
        return this.value;
    }

    @Override
    public String toString() {
        return "Unit(value=" + this.value + ")";
    }

    @Override
    public int hashCode() {
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Returns true for the same reference, or for another Unit whose value matches
        // null-safely; any other object, or null, gives false.
        if (this != o) {
            if (o instanceof Unit) {
                Unit unit = (Unit)o;
                if (Intrinsics.areEqual(this.value, unit.value)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
