/*
 * Holds one e-wallet record whose fields are all read-only; transactionAccess is a list of
 * strings.
 */
package com.galvovik.hometeamns.models

data class EWalletData(
    val id: Int,
    val image: String,
    val title: String,
    val date: String,
    val status: String,
    val transactionAccess: List<String>,
    val description: String,
    val termsConditions: String,
)
