package com.bvjkd.askdf

/** Picture translation answer: the translated picture as Base64. */
class TranslationResponse(val pasteImg: String?)
