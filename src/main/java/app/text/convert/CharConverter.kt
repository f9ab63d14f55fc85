package app.text.convert

import android.icu.text.Transliterator

/** Sort key of one character: a Chinese character becomes its pinyin, anything else stays. */
object CharConverter {
    /**
     * Lazy, so the transliterator is created only if a Han character is ever converted.
     */
    private val toPinyin by lazy { Transliterator.getInstance("Han-Latin; Latin-ASCII") }

    /**
     * Digits, Latin letters and all other non-Han characters come back unchanged.
     */
    fun convert(c: Char): String =
        if (Character.UnicodeScript.of(c.code) == Character.UnicodeScript.HAN) toPinyin.transliterate(c.toString())
        else c.toString()
}
