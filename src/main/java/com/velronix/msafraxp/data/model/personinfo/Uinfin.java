/*
 * Serializable record of four nullable strings with a getter for value alone. toString, hashCode
 * and equals include all four, so records with the same value but a different source or
 * lastupdated compare unequal.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Uinfin implements Serializable
{
    private String classification;
    private String lastupdated;
    private String source;
    private String value;

    public final String getValue()
    {
        return this.value;
    }

    @Override
    public String toString() {
        return "Uinfin(classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ", value=" + this.value + ")";
    }

    @Override
    public int hashCode() {
        // value is folded in last and never multiplied, so with every other field null the hash is
        // just value.hashCode(), for example 65 for "A".
        return (((this.classification != null ? this.classification.hashCode() : 0) * 31 + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31 + (this.source != null ? this.source.hashCode() : 0)) * 31 + (this.value != null ? this.value.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Uinfin) {
                Uinfin uinfin = (Uinfin)o;
                // The checks run identity first, then type, then a null-safe match field by field,
                // and any mismatch falls through to false.
                if (Intrinsics.areEqual(this.classification, uinfin.classification) && Intrinsics.areEqual(this.lastupdated, uinfin.lastupdated) && Intrinsics.areEqual(this.source, uinfin.source) && Intrinsics.areEqual(this.value, uinfin.value)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
