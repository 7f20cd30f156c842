/*
 * Groups eleven fields, seven nested objects and four strings, into one serializable value
 * compared by content. Getters expose block, floor, postal, street and unit. The other six fields
 * show only through toString, equals and hashCode, which all visit the fields in declaration
 * order. Each field may be null.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Regadd implements Serializable
{
    private Block block;
    private Building building;
    /**
     * classification, lastupdated, source and type are plain strings rather than wrapper objects,
     * and none of them has a getter.
     */
    private String classification;
    private Country country;
    private Floor floor;
    private String lastupdated;
    private Postal postal;
    private String source;
    private Street street;
    private String type;
    private Unit unit;

    public final Block getBlock()
    {
        return this.block;
    }

    public final Floor getFloor()
    {
        return this.floor;
    }

    public final Postal getPostal()
    {
        return this.postal;
    }

    public final Street getStreet()
    {
        return this.street;
    }

    public final Unit getUnit()
    {
        return this.unit;
    }

    @Override
    public String toString() {
        return "Regadd(block=" + this.block + ", building=" + this.building + ", classification=" + this.classification + ", country=" + this.country + ", floor=" + this.floor + ", lastupdated=" + this.lastupdated + ", postal=" + this.postal + ", source=" + this.source + ", street=" + this.street + ", type=" + this.type + ", unit=" + this.unit + ")";
    }

    @Override
    public int hashCode() {
        // Folds the eleven fields with multiplier 31 and counts null as 0. A Regadd whose only
        // non-null field is unit gets exactly unit.hashCode(), because unit is folded in last and
        // is never multiplied.
        return ((((((((((this.block != null ? this.block.hashCode() : 0) * 31 + (this.building != null ? this.building.hashCode() : 0)) * 31 + (this.classification != null ? this.classification.hashCode() : 0)) * 31 + (this.country != null ? this.country.hashCode() : 0)) * 31 + (this.floor != null ? this.floor.hashCode() : 0)) * 31 + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31 + (this.postal != null ? this.postal.hashCode() : 0)) * 31 + (this.source != null ? this.source.hashCode() : 0)) * 31 + (this.street != null ? this.street.hashCode() : 0)) * 31 + (this.type != null ? this.type.hashCode() : 0)) * 31 + (this.unit != null ? this.unit.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Regadd) {
                Regadd regadd = (Regadd)o;
                // Nested parts are compared through their own equals, so for Postal, Street and
                // Unit this comes down to comparing their string values null-safely.
                if (Intrinsics.areEqual(this.block, regadd.block) && Intrinsics.areEqual(this.building, regadd.building) && Intrinsics.areEqual(this.classification, regadd.classification) && Intrinsics.areEqual(this.country, regadd.country) && Intrinsics.areEqual(this.floor, regadd.floor) && Intrinsics.areEqual(this.lastupdated, regadd.lastupdated) && Intrinsics.areEqual(this.postal, regadd.postal) && Intrinsics.areEqual(this.source, regadd.source) && Intrinsics.areEqual(this.street, regadd.street) && Intrinsics.areEqual(this.type, regadd.type) && Intrinsics.areEqual(this.unit, regadd.unit)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
