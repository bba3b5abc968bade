/*
 * Ignores its argument and always returns null, and its Nothing? result fits any nullable result
 * type.
 */
package com.dralerix.shamvpn.ui.screens

private object NullItemMapper : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
