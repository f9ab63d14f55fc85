package translation.language.data.model

/** A language as the translation service names it: label shown to the user and its code. */
data class LanguageItem(val name: String, val code: String)
