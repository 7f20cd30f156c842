/*
 * Serializable record of code and desc strings with classification, lastupdated and source. It has
 * no getters, and its equality, hashing and text form cover all five fields.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Nationality implements Serializable {

   private String classification;
   private String code;
   private String desc;
   private String lastupdated;
   private String source;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Nationality) {
            Nationality nationality = (Nationality) other;
            // Null-safe Intrinsics.areEqual runs over the fields in order and stops at the first
            // mismatch; every field has to match for true.
            if(!Intrinsics.areEqual(this.classification, nationality.classification) || !Intrinsics.areEqual(this.code, nationality.code) || !Intrinsics.areEqual(this.desc, nationality.desc) || !Intrinsics.areEqual(this.lastupdated, nationality.lastupdated) || !Intrinsics.areEqual(this.source, nationality.source)) {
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
      // Example: only source set to "A" yields 65, as it is added last with no multiplier. Only
      // desc set to "A" yields 65 * 31 * 31 = 62465.
      return ((((this.classification != null ? this.classification.hashCode() : 0) * 31
    + (this.code != null ? this.code.hashCode() : 0)) * 31
    + (this.desc != null ? this.desc.hashCode() : 0)) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Nationality(classification=" + this.classification + ", code=" + this.code + ", desc=" + this.desc + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ")";
   }
}
