/*
 * Holds one string as a serializable value object; equals, hashCode and toString each read only
 * that string, so two instances with equal strings, or both null, act as the same key in a hash
 * map.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Areacode implements Serializable {

   private String value;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Areacode) {
            Areacode areacode = (Areacode) other;
            if(Intrinsics.areEqual(this.value, areacode.value)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      return this.value != null ? this.value.hashCode() : 0;
   }

   @Override
   public String toString() {
      return "Areacode(value=" + this.value + ")";
   }
}
