/*
 * Holds one article's image URL, title, description, category and link URL.
 */
package com.galvovik.hometeamns.models

data class FrontLineArticles(val imageURL: String, val title: String, val desc: String, val category: String, val url: String)
