/*
 * Index-to-key function that ignores its argument and always returns null.
 */
package com.dralerix.shamvpn.ui.screens

private object NullItemKey : (Int) -> Any? {
    override fun invoke(item: Int) = null
}
