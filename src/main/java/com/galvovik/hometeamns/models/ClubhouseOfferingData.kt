/*
 * Pairs a title with a URL string; neither can change after construction.
 */
package com.galvovik.hometeamns.models

data class ClubhouseOfferingData(val title:String, val url:String)
