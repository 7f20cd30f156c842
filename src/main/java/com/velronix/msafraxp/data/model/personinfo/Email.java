/*
 * Serializable record of four strings: a value readable through getValue(), plus classification,
 * lastupdated and source, which equals, hashCode and toString also take into account.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Email implements Serializable {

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
         if(other instanceof Email) {
            Email email = (Email) other;
            // A single mismatching field makes the objects unequal, including null against
            // non-null; Intrinsics.areEqual treats two nulls as equal.
            if(!Intrinsics.areEqual(this.classification, email.classification) || !Intrinsics.areEqual(this.lastupdated, email.lastupdated) || !Intrinsics.areEqual(this.source, email.source) || !Intrinsics.areEqual(this.value, email.value)) {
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
      // Example: only value set to "A" gives 65. The three earlier terms are 0, and value is added
      // last without a multiplier.
      return (((this.classification != null ? this.classification.hashCode() : 0) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0)) * 31
    + (this.value != null ? this.value.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Email(classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ", value=" + this.value + ")";
   }
}
