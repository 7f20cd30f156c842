/*
 * Pairs a success flag with a person-info payload in one Serializable value.
 */
package com.galvovik.hometeamns.models.singpass

import com.velronix.msafraxp.data.model.personinfo.PersonInfoResponse
import java.io.Serializable

data class SingpassInfoResponse (val is_success: Boolean,
                                 val data: PersonInfoResponse) :
    Serializable
