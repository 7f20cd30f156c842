/*
 * Serializable value object around one string, which getValue() exposes; equality, hash code and
 * text form all come from that string alone, so instances with equal strings match in hash-based
 * collections.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Block implements Serializable {

   private String value;

   public final String getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Block) {
            Block block = (Block) other;
            if(Intrinsics.areEqual(this.value, block.value)) {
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
      // Null hashes to 0, which fits equals treating two nulls as equal.
      return this.value != null ? this.value.hashCode() : 0;
   }

   @Override
   public String toString() {
      return "Block(value=" + this.value + ")";
   }
}
