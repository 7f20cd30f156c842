/*
 * Serializable value object around one string, with no accessor here; equals, hashCode and
 * toString each read only that string, so two instances agree exactly when their strings agree,
 * null included.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Building implements Serializable {

   private String value;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Building) {
            Building building = (Building) other;
            if(Intrinsics.areEqual(this.value, building.value)) {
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
      return "Building(value=" + this.value + ")";
   }
}
