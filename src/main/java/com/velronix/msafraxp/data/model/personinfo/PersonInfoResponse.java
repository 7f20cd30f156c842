/*
 * Holds a set of nested value objects and two lists as one serializable record. Seven of its
 * fourteen fields have getters, and all fourteen take part in toString, hashCode and equals.
 * Nothing in the class assigns a field, so any of them may be null, and the three generated
 * methods treat null as an ordinary value. hashCode and equals walk the fields in the same order
 * as toString, which puts uinfin before regadd even though regadd is declared first.
 */
package com.velronix.msafraxp.data.model.personinfo;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PersonInfoResponse implements Serializable
{
    /**
     * The element type is Object, so list contents are compared and hashed through their own
     * equals and hashCode. Java serialization of the record also requires each element to be
     * serializable.
     */
    private List<Object> childrenbirthrecords;
    private Dob dob;
    private Email email;
    private Homeno homeno;
    private Mailadd mailadd;
    private Marital marital;
    private Mobileno mobileno;
    private Name name;
    private Nationality nationality;
    private Partialuinfin partialuinfin;
    private Regadd regadd;
    private Sex sex;
    private List<Object> sponsoredchildrenrecords;
    private Uinfin uinfin;

    public final Dob getDob()
    {
        return this.dob;
    }

    public final Email getEmail()
    {
        return this.email;
    }

    public final Mobileno getMobileno()
    {
        return this.mobileno;
    }

    public final Name getName()
    {
        return this.name;
    }

    public final Regadd getRegadd()
    {
        return this.regadd;
    }

    public final Sex getSex()
    {
        return this.sex;
    }

    public final Uinfin getUinfin()
    {
        return this.uinfin;
    }

    @Override
    public String toString() {
        return "PersonInfoResponse(childrenbirthrecords=" + this.childrenbirthrecords + ", dob=" + this.dob + ", email=" + this.email + ", homeno=" + this.homeno + ", mailadd=" + this.mailadd + ", marital=" + this.marital + ", mobileno=" + this.mobileno + ", name=" + this.name + ", nationality=" + this.nationality + ", partialuinfin=" + this.partialuinfin + ", uinfin=" + this.uinfin + ", regadd=" + this.regadd + ", sex=" + this.sex + ", sponsoredchildrenrecords=" + this.sponsoredchildrenrecords + ")";
    }

    @Override
    public int hashCode() {
        // This is a standard 31-multiplier fold: each step multiplies the running total by 31 and
        // adds the next field's hash, with null adding 0, so a record with every field null hashes
        // to 0. Overflow wraps silently, which does no harm in a hash.
        return (((((((((((((this.childrenbirthrecords != null ? this.childrenbirthrecords.hashCode() : 0) * 31 + (this.dob != null ? this.dob.hashCode() : 0)) * 31 + (this.email != null ? this.email.hashCode() : 0)) * 31 + (this.homeno != null ? this.homeno.hashCode() : 0)) * 31 + (this.mailadd != null ? this.mailadd.hashCode() : 0)) * 31 + (this.marital != null ? this.marital.hashCode() : 0)) * 31 + (this.mobileno != null ? this.mobileno.hashCode() : 0)) * 31 + (this.name != null ? this.name.hashCode() : 0)) * 31 + (this.nationality != null ? this.nationality.hashCode() : 0)) * 31 + (this.partialuinfin != null ? this.partialuinfin.hashCode() : 0)) * 31 + (this.uinfin != null ? this.uinfin.hashCode() : 0)) * 31 + (this.regadd != null ? this.regadd.hashCode() : 0)) * 31 + (this.sex != null ? this.sex.hashCode() : 0)) * 31 + (this.sponsoredchildrenrecords != null ? this.sponsoredchildrenrecords.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PersonInfoResponse) {
                PersonInfoResponse response = (PersonInfoResponse)o;
                // Intrinsics.areEqual is a null-safe equals that is also true when both sides are
                // null, so two records match only if all fourteen fields match pairwise.
                if (Intrinsics.areEqual(this.childrenbirthrecords, response.childrenbirthrecords) && Intrinsics.areEqual(this.dob, response.dob) && Intrinsics.areEqual(this.email, response.email) && Intrinsics.areEqual(this.homeno, response.homeno) && Intrinsics.areEqual(this.mailadd, response.mailadd) && Intrinsics.areEqual(this.marital, response.marital) && Intrinsics.areEqual(this.mobileno, response.mobileno) && Intrinsics.areEqual(this.name, response.name) && Intrinsics.areEqual(this.nationality, response.nationality) && Intrinsics.areEqual(this.partialuinfin, response.partialuinfin) && Intrinsics.areEqual(this.uinfin, response.uinfin) && Intrinsics.areEqual(this.regadd, response.regadd) && Intrinsics.areEqual(this.sex, response.sex) && Intrinsics.areEqual(this.sponsoredchildrenrecords, response.sponsoredchildrenrecords)) {
                    return true;
                }
            }

            return false;
        } else {
            // The same reference returns true at once, without comparing any fields.
            return true;
        }
    }
}
