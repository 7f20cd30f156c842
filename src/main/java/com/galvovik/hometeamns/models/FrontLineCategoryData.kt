/*
 * Pairs an Int id with a JSONObject from the org.json library.
 */
package com.galvovik.hometeamns.models

import org.json.JSONObject

data class FrontLineCategoryData(val id:Int, val jsonObject: JSONObject)
