package com.galvovik.hometeamns.models

/**
 * One title/description row of a confirm-payment or booking summary list. The server sends the
 * description as "content"; the adapters show it as desc.
 */
data class FacilitiesCPData(
    val title: String,
    val desc: String
)
