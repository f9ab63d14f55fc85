/*
 * Emptiness checks on a value's string form; null counts as empty.
 */
package app.common.util

object StringUtils {
    fun isEmpty(value: Any?): Boolean = value == null || value.toString().isEmpty()

    fun isNotEmpty(value: Any?): Boolean = !isEmpty(value)
}
