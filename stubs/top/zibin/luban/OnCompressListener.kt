// Stands in for Luban's OnCompressListener (top.zibin.luban, not served by any registry).
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}
