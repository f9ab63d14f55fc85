/*
 * An empty class with no state, members or constructor parameters.
 */
package app.data.repository

class InstallAppRepository
