package app.core.common

import app.common.util.ConfigStore

/** The stored login state. */
object AppSession {
    /**
     * Stored as a Boolean under "is_login"; readers must use the same key and type.
     */
    fun setLoggedIn(loggedIn: Boolean) = ConfigStore.put("is_login", loggedIn)
}
