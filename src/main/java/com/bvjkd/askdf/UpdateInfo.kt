package com.bvjkd.askdf

/** Update-check answer of the own backend: the newest release and whether it is newer. */
data class UpdateInfo(val versionName: String?, val hasUpdate: Boolean, val url: String?, val content: String?)
