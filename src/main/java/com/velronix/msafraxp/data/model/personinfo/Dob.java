/*
 * Serializable record of four strings: a value plus classification, lastupdated and source. Only
 * the value has a getter, but equality and hashing cover all four.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Dob implements Serializable {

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
         if(other instanceof Dob) {
            Dob dob = (Dob) other;
            // Kotlin's Intrinsics.areEqual is null-safe, so two records match only when every
            // field matches; equal values with different lastupdated or source are not equal.
            if(!Intrinsics.areEqual(this.classification, dob.classification) || !Intrinsics.areEqual(this.lastupdated, dob.lastupdated) || !Intrinsics.areEqual(this.source, dob.source) || !Intrinsics.areEqual(this.value, dob.value)) {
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
      // Fields are folded in declaration order with a factor of 31. Int overflow wraps silently
      // here, which does no harm to a hash.
      return (((this.classification != null ? this.classification.hashCode() : 0) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0)) * 31
    + (this.value != null ? this.value.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Dob(classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ", value=" + this.value + ")";
   }
}
