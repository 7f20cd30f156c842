/*
 * Holds one slider entry as a URL and its title.
 */
package com.galvovik.hometeamns.models

data class FrontLineSlider(val url: String, val title: String)
