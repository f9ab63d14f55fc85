package u416u416u416u431u3b7u3b7u431u311b.u311bu431u311bu3b7u3b7u311bu3b7u416

/** The home tab's resource hook: it keeps the resource ids it is handed referenced. Nothing is decoded. */
object u3b7u3b7u416u311bu416u3b7u311bu431_2 {
    private val held = mutableListOf<Int>()

    fun ㄛηбㄛ(ids: Array<Int>) {
        held.addAll(ids)
    }
}
