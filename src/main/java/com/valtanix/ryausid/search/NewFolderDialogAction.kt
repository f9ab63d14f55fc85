/*
 * Opens the fragment's input dialog for naming a new folder and routes the typed name to
 * NewFolderCallback.
 */
package com.valtanix.ryausid.search

import app.export.dialog.InputDialog

class NewFolderDialogAction(val clickListener: NewFolderClickListener) : () -> Unit {

    override fun invoke() {
        val fragment = clickListener.fragment
        // The dialog is built only once and stays on the fragment, so later invocations reuse it.
        if (fragment.renameDialog == null) {
            val activity = fragment.requireActivity()
            fragment.renameDialog = InputDialog(activity, "新建文件夹", "新建文件夹")
        }
        fragment.renameDialog!!.setOnInputListener(NewFolderCallback(this))
        fragment.renameDialog!!.show()
        fragment.renameDialog!!.updateContent("新建文件夹", "新建文件夹", "")
    }
}
