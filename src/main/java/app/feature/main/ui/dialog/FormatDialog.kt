/*
 * Builds an age picker at run time: dialog_age supplies the RadioGroup, and initViews adds one
 * radio button per entry in AGES, with the age itself in the button's tag. Confirming reads the
 * checked button's tag and passes it on. With nothing checked, the dialog stays open and shows a
 * toast.
 */
package app.feature.main.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.common.util.ToastUtil
import app.export.dialog.BaseDialog
import com.cs.scan.ddsmt.R

/** Asks for the age the face should be shown at; confirming hands the chosen age to the listener. */
class FormatDialog(activity: Activity) : BaseDialog(activity) {

    fun interface OnFormatSelectListener {
        fun onFormatSelect(age: Int)
    }

    private var listener: OnFormatSelectListener? = null

    fun setOnFormatSelectListener(listener: OnFormatSelectListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_age

    override fun initViews() {
        val group = findViewById<RadioGroup>(R.id.rg_age)
        for (age in AGES) {
            group.addView(RadioButton(context).apply {
                // RadioGroup tracks the checked child by view id, so each button made at run time
                // needs its own generated id.
                id = View.generateViewId()
                tag = age
                text = "${age}岁"
            })
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // checkedRadioButtonId is -1 when nothing is checked, and the lookup then returns
            // null.
            val checked = group.findViewById<RadioButton>(group.checkedRadioButtonId)
            if (checked == null) {
                ToastUtil.show("请选择年龄")
                return@setOnClickListener
            }
            dismiss()
            // The tag was set from an Int, so the cast gets the age back: picking "35岁" hands 35
            // to the listener after dismiss is called.
            listener?.onFormatSelect(checked.tag as Int)
        }
    }

    companion object {
        private val AGES = intArrayOf(5, 12, 20, 35, 50, 70)
    }
}
