/*
 * Permission callback taking two flags that ignores both, doing nothing.
 */
package com.galvovik.hometeamns.view

val noHandleProfile: (Boolean, Boolean) -> Unit = { _, _ -> }
