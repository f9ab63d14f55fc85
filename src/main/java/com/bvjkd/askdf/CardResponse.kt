package com.bvjkd.askdf

/** Text (card) recognition answer: one entry per recognised line. */
class CardResponse(val words_result: List<WordsResultBean>?)
