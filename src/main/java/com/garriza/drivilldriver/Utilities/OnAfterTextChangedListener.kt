/*
 * Callback receiving an EditText's text after each edit is applied.
 */
package com.garriza.drivilldriver.Utilities

interface OnAfterTextChangedListener {
    fun complete(text: String?)
}
