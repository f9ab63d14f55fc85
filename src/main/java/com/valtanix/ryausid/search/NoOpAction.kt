/*
 * A shared singleton () -> Unit whose invoke does nothing.
 */
package com.valtanix.ryausid.search

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
