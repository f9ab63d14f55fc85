/*
 * Opens AccountActivity from the settings fragment's host activity each time it is invoked.
 */
package com.valtanix.ryausid.search

import android.content.Intent

class AccountLauncher(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().startActivity(Intent(fragment.requireActivity(), AccountActivity::class.java))
    }
}
