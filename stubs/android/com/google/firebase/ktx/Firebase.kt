// Stand-in for firebase-common-ktx (not served here): the Firebase receiver of the ktx accessors.
package com.google.firebase.ktx

object Firebase
