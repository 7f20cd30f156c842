/*
 * Serializable record that combines nested Areacode, Nbr and Prefix objects with classification,
 * lastupdated and source strings. equals, hashCode and toString call the nested objects' own
 * methods, so Areacode and Nbr are compared by their single value string.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Homeno implements Serializable {

   private Areacode areacode;
   private String classification;
   private String lastupdated;
   private Nbr nbr;
   private Prefix prefix;
   private String source;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Homeno) {
            Homeno homeno = (Homeno) other;
            // areEqual calls the nested equals, so two Homeno objects holding separate Areacode
            // instances with the same value still match; any differing field fails the check.
            if(!Intrinsics.areEqual(this.areacode, homeno.areacode) || !Intrinsics.areEqual(this.classification, homeno.classification) || !Intrinsics.areEqual(this.lastupdated, homeno.lastupdated) || !Intrinsics.areEqual(this.nbr, homeno.nbr) || !Intrinsics.areEqual(this.prefix, homeno.prefix) || !Intrinsics.areEqual(this.source, homeno.source)) {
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
      return (((((this.areacode != null ? this.areacode.hashCode() : 0) * 31
    + (this.classification != null ? this.classification.hashCode() : 0)) * 31
    + (this.lastupdated != null ? this.lastupdated.hashCode() : 0)) * 31
    + (this.nbr != null ? this.nbr.hashCode() : 0)) * 31
    + (this.prefix != null ? this.prefix.hashCode() : 0)) * 31
    + (this.source != null ? this.source.hashCode() : 0);
   }

   @Override
   public String toString() {
      // Nested objects print through their own toString, giving text such as
      // "Homeno(areacode=Areacode(value=65), ...". Null fields print as "null".
      return "Homeno(areacode=" + this.areacode + ", classification=" + this.classification + ", lastupdated=" + this.lastupdated + ", nbr=" + this.nbr + ", prefix=" + this.prefix + ", source=" + this.source + ")";
   }
}
