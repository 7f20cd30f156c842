package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;

import x2.h.b.d;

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
            // Both code and desc, plus classification, lastupdated and source, must match for
            // equality.
            if(!d.a(this.classification, nationality.classification) || !d.a(this.code, nationality.code) || !d.a(this.desc, nationality.desc) || !d.a(this.lastupdated, nationality.lastupdated) || !d.a(this.source, nationality.source)) {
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
      // This folds five fields by 31 in declaration order. A null adds 0, so hashCode never throws
      // on missing fields.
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
