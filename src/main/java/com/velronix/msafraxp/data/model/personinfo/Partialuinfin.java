/*
 * Serializable record of four strings, value plus classification, lastupdated and source, without
 * accessors; equality, hashing and printing cover all four fields.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Partialuinfin implements Serializable {

   private String classification;
   private String lastupdated;
   private String source;
   private String value;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Partialuinfin) {
            Partialuinfin partialuinfin = (Partialuinfin) other;
            // Records are equal only when all four fields match under null-safe
            // Intrinsics.areEqual, so identical values from different sources stay distinct.
            if(!Intrinsics.areEqual(this.classification, partialuinfin.classification) || !Intrinsics.areEqual(this.lastupdated, partialuinfin.lastupdated) || !Intrinsics.areEqual(this.source, partialuinfin.source) || !Intrinsics.areEqual(this.value, partialuinfin.value)) {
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
      // Example: only lastupdated set to "A" gives 65 * 31 * 31 = 62465, since two later fields
      // each add a factor of 31.
      return (((this.classification != null ? this.classification.hashCode() : 0) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0)) * 31
    + (this.value != null ? this.value.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Partialuinfin(classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ", value=" + this.value + ")";
   }
}
