/*
 * Serializable pair of code and desc strings that is compared, hashed and printed field by field.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Country implements Serializable {

   private String code;
   private String desc;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Country) {
            Country country = (Country) other;
            if(!Intrinsics.areEqual(this.code, country.code) || !Intrinsics.areEqual(this.desc, country.desc)) {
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
      // Code is weighted by 31 before desc is added: code "A" with desc null gives 65 * 31 + 0 =
      // 2015, while the same strings swapped give 0 * 31 + 65 = 65.
      return (this.code != null ? this.code.hashCode() : 0) * 31
    + (this.desc != null ? this.desc.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Country(code=" + this.code + ", desc=" + this.desc + ")";
   }
}
