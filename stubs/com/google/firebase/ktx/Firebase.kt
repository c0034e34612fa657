// Stands in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx, not served here): the object
// the Firebase Kotlin extensions hang on.
package com.google.firebase.ktx

object Firebase
