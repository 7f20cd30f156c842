/*
 * Serializable address record of eleven fields: nested Block, Building, Country, Floor, Postal,
 * Street and Unit objects, plus classification, lastupdated, source and type strings. equals,
 * hashCode and toString cover every field and call the nested classes' own methods. As a result,
 * Block, Building and Floor are compared by their value string, and Country by code and desc.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Mailadd implements Serializable {

   private Block block;
   private Building building;
   private String classification;
   private Country country;
   private Floor floor;
   private String lastupdated;
   private Postal postal;
   private String source;
   private Street street;
   private String type;
   private Unit unit;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Mailadd) {
            Mailadd mailadd = (Mailadd) other;
            // Two addresses match only if all eleven fields are equal under null-safe
            // Intrinsics.areEqual. Country must match on both code and desc, so the same code with
            // a different desc counts as a different address.
            if(!Intrinsics.areEqual(this.block, mailadd.block) || !Intrinsics.areEqual(this.building, mailadd.building) || !Intrinsics.areEqual(this.classification, mailadd.classification) || !Intrinsics.areEqual(this.country, mailadd.country) || !Intrinsics.areEqual(this.floor, mailadd.floor) || !Intrinsics.areEqual(this.lastupdated, mailadd.lastupdated) || !Intrinsics.areEqual(this.postal, mailadd.postal) || !Intrinsics.areEqual(this.source, mailadd.source) || !Intrinsics.areEqual(this.street, mailadd.street) || !Intrinsics.areEqual(this.type, mailadd.type) || !Intrinsics.areEqual(this.unit, mailadd.unit)) {
               return false;
            }

            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Fields are folded in declaration order with a factor of 31. If only type is "X" (hash 88),
      // it is multiplied once by 31 before unit's 0 is added, giving 2728.
      return ((((((((((this.block != null ? this.block.hashCode() : 0) * 31
    + (this.building != null ? this.building.hashCode() : 0)) * 31
    + (this.classification != null ? this.classification.hashCode() : 0)) * 31
    + (this.country != null ? this.country.hashCode() : 0)) * 31
    + (this.floor != null ? this.floor.hashCode() : 0)) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.postal != null ? this.postal.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0)) * 31
    + (this.street != null ? this.street.hashCode() : 0)) * 31
    + (this.type != null ? this.type.hashCode() : 0)) * 31
    + (this.unit != null ? this.unit.hashCode() : 0);
   }

   @Override
   public String toString() {
      // Each nested field prints through its own toString, so country appears as Country(code=...,
      // desc=...) inside this text.
      return "Mailadd(block=" + this.block + ", building=" + this.building + ", classification=" + this.classification + ", country=" + this.country + ", floor=" + this.floor + ", lastupdated=" + this.lastupdated + ", postal=" + this.postal + ", source=" + this.source + ", street=" + this.street + ", type=" + this.type + ", unit=" + this.unit + ")";
   }
}
