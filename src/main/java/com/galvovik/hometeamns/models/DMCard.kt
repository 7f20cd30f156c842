/*
 * Ten immutable strings for one card, including three QR fields and ctaURL, cardDescription and
 * ctaLabel.
 */
package com.galvovik.hometeamns.models

data class DMCard(
    val image: String,
    val info: String,
    val timeStamp: String,
    val qrURL: String,

    val qrImage: String,
    val qrText: String,

    val ctaURL: String,
    val cardDescription: String,

    val ctaLabel: String
)
