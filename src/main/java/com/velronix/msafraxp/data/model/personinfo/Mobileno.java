/*
 * Serializable record with the same shape as Homeno: nested Areacode, Nbr and Prefix objects plus
 * classification, lastupdated and source strings. Equality, hashing and text form span all six
 * fields, and only the Nbr part is exposed, through getNbr().
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Mobileno implements Serializable {

   private Areacode areacode;
   private String classification;
   private String lastupdated;
   private Nbr nbr;
   private Prefix prefix;
   private String source;

   /**
    * Returns the nested Nbr object, not its string. Reading the string needs a further getValue()
    * call, which throws NullPointerException if this field is null.
    */
   public final Nbr getNbr() {
      return this.nbr;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Mobileno) {
            Mobileno mobileno = (Mobileno) other;
            // Nested fields are compared through their own equals, so separately built Nbr objects
            // with equal value strings still count as equal.
            if(!Intrinsics.areEqual(this.areacode, mobileno.areacode) || !Intrinsics.areEqual(this.classification, mobileno.classification) || !Intrinsics.areEqual(this.lastupdated, mobileno.lastupdated) || !Intrinsics.areEqual(this.nbr, mobileno.nbr) || !Intrinsics.areEqual(this.prefix, mobileno.prefix) || !Intrinsics.areEqual(this.source, mobileno.source)) {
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
      // Each nested hashCode is folded in with factor 31, so this hash stays consistent with
      // equals only while the nested classes keep their own hash consistent with their equals.
      return (((((this.areacode != null ? this.areacode.hashCode() : 0) * 31
    + (this.classification != null ? this.classification.hashCode() : 0)) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.nbr != null ? this.nbr.hashCode() : 0)) * 31
    + (this.prefix != null ? this.prefix.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "Mobileno(areacode=" + this.areacode + ", classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", nbr=" + this.nbr + ", prefix=" + this.prefix + ", source=" + this.source + ")";
   }
}
