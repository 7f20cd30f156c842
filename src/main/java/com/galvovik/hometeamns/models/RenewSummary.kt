package com.galvovik.hometeamns.models

//Renew
data class RenewSummary(val name: String,val nric: String,val memberType: String,val renewal: String,val expiry: String,val price: String)
