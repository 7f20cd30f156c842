/*
 * Serializable record of four strings: a value readable through getValue(), plus classification,
 * lastupdated and source. equals, hashCode and toString use all four.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Name implements Serializable {

   private String classification;
   private String lastupdated;
   private String source;
   private String value;

   public final String getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Name) {
            Name name = (Name) other;
            // Matching value strings are not enough: records that differ only in source or
            // lastupdated compare unequal, and a null field equals only another null.
            if(!Intrinsics.areEqual(this.classification, name.classification) || !Intrinsics.areEqual(this.lastupdated, name.lastupdated) || !Intrinsics.areEqual(this.source, name.source) || !Intrinsics.areEqual(this.value, name.value)) {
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
      // Only value set to "A" hashes to 65. Only classification set to "A" hashes to 65 * 29791 =
      // 1936415, as it picks up three factors of 31.
      return (((this.classification != null ? this.classification.hashCode() : 0) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0)) * 31
    + (this.value != null ? this.value.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Name(classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ", value=" + this.value + ")";
   }
}
