/*
 * Callback receiving an EditText's text from onTextChanged on each change.
 */
package com.garriza.drivilldriver.Utilities

interface OnTextChangedListener {
    fun complete(text: String?)
}
