package com.bvjkd.askdf

import java.io.Serializable

/** One recognised text. */
class WordsResultBean(var words: String? = null) : Serializable
