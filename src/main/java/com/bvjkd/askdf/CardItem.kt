package com.bvjkd.askdf

/** Card type offered by the card camera. */
class CardItem(var type: String?, var selected: Boolean)
