package app.export.dialog

import androidx.fragment.app.FragmentActivity

/** Explains a permission before it is requested: type 0 storage (all-files access), 2 camera. */
class RationaleDialog(activity: FragmentActivity, type: Int) : DelayedTask(
    activity, "权限申请",
    if (type == 2) "拍照扫描需要使用相机权限，用于拍摄文档和证件" else "保存和读取文档需要使用文件存储权限"
) {

    fun interface Callback {
        fun onConfirm()
    }

    /**
     * Any type other than 2 shows the storage message.
     */
    fun setCallback(callback: Callback) = setOnConfirmListener { callback.onConfirm() }
}
