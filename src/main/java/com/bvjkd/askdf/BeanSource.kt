package com.bvjkd.askdf

/** Feedback body sent to the own backend. */
data class BeanSource(var content: String? = null, var contact: String? = null)
