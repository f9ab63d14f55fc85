/*
 * A shared zero-argument function that does nothing when invoked.
 */
package com.valtanix.ryausid.gydua

object NoOpCallback: () -> Unit {
    override fun invoke() {}
}
