/*
 * Holds Wi-Fi ID and password with a clubhouse point given as latitude, longitude and an Int
 * radius.
 */
package com.galvovik.hometeamns.models

data class WifiData(val wifiID: String,
                    val wifiPass: String,
                    val clubhouseLat: Double,
                    val clubhouseLong: Double,
                    val clubhouseRadius: Int)
