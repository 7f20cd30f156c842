/*
 * Serializable record of five nullable strings, of which only code has a getter. Equality and hash
 * cover all five, so two instances with the same code but a different desc or lastupdated are not
 * equal.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Sex implements Serializable {
    private String classification;
    private String code;
    private String desc;
    private String lastupdated;
    private String source;

    public final String getCode()
    {
        return this.code;
    }

    @Override
    public String toString() {
        return "Sex(classification=" + this.classification + ", code=" + this.code + ", desc=" + this.desc + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ")";
    }

    @Override
    public int hashCode() {
        // Example: with only code set to "M", the running total after code is 77. The three null
        // fields after it each multiply by 31 and add 0, giving 77*31*31*31 = 2293907.
        return ((((this.classification != null ? this.classification.hashCode() : 0) * 31 + (this.code != null ? this.code.hashCode() : 0)) * 31 + (this.desc != null ? this.desc.hashCode() : 0)) * 31 + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31 + (this.source != null ? this.source.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Sex) {
                Sex sex = (Sex)o;
                // Each string pair is compared null-safely, and the chain stops at the first
                // mismatch.
                if (Intrinsics.areEqual(this.classification, sex.classification) && Intrinsics.areEqual(this.code, sex.code) && Intrinsics.areEqual(this.desc, sex.desc) && Intrinsics.areEqual(this.lastupdated, sex.lastupdated) && Intrinsics.areEqual(this.source, sex.source)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
