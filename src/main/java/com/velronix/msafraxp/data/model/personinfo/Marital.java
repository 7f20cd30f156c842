/*
 * Serializable record of code and desc strings together with classification, lastupdated and
 * source; it has no accessor and is compared, hashed and printed across all five fields.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Marital implements Serializable {

   private String classification;
   private String code;
   private String desc;
   private String lastupdated;
   private String source;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Marital) {
            Marital marital = (Marital) other;
            // All five fields must match under null-safe Intrinsics.areEqual, so the same code
            // with a different lastupdated or source is a different object.
            if(!Intrinsics.areEqual(this.classification, marital.classification) || !Intrinsics.areEqual(this.code, marital.code) || !Intrinsics.areEqual(this.desc, marital.desc) || !Intrinsics.areEqual(this.lastupdated, marital.lastupdated) || !Intrinsics.areEqual(this.source, marital.source)) {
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
      // Example: only code "A" set gives 65 * 31^3 = 1936415. Code is the second of five fields,
      // so three later factors of 31 follow it.
      return ((((this.classification != null ? this.classification.hashCode() : 0) * 31
    + (this.code != null ? this.code.hashCode() : 0)) * 31
    + (this.desc != null ? this.desc.hashCode() : 0)) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Marital(classification=" + this.classification + ", code=" + this.code + ", desc=" + this.desc + ", lastupdated=" + this.lastupdated + ", source=" + this.source + ")";
   }
}
