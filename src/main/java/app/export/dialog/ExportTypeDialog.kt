/*
 * Shows a centered, cancelable dialog where the user picks one of three export rows, highlights
 * the chosen icon and records the choice in type. On confirm it passes activity, id, content and
 * type to TxtFileWriter.writeToFile, gives the returned path to the registered listener and then
 * dismisses. Views are bound in onCreate, so the click handlers depend on onCreate having run
 * first.
 */
package app.export.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import app.ocr.auth.TxtFileWriter
import app.ui.widget.Callbacks
import com.cs.scan.ddsmt.R

/**
 * 导出类型选择弹框
 */
class ExportTypeDialog(
    private val activity: Activity,
    private val id: Long?,
    private val content:String?,
) : Dialog(activity, R.style.DialogTheme) {

    /**
     * Receives the path string that TxtFileWriter.writeToFile returns for the confirmed export.
     */
    interface ExportListener {
        fun onExport(path: String)
    }

    /**
     * Nullable, so confirming with no listener set writes nothing and only closes the dialog.
     */
    private var listener: ExportListener? = null

    /**
     * Assigned in initViews, and the click handlers dereference these with !!.
     */
    private var pdfIcon: ImageView? = null
    private var docIcon: ImageView? = null
    private var txtIcon: ImageView? = null

    /**
     * Stays 0 until a row is tapped, then holds 1 for rl_pdf, 2 for rl_doc or 3 for rl_txt, with
     * the last tap winning.
     */
    private var type: Int = 0;

    fun setListener(listener: ExportListener?) {
        this.listener = listener
    }

    fun getListener(): ExportListener? {
        return listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain every id that initViews looks up.
        setContentView(R.layout.dialog_export_types)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initViews()
    }

    private fun initViews() {

        pdfIcon = findViewById(R.id.iv_pdf_icon)
        docIcon = findViewById(R.id.iv_doc_icon)
        txtIcon = findViewById(R.id.iv_txt_icon)

        // Each row handler sets type and resets all three backgrounds, so only the tapped icon
        // keeps white_blue_rrect.
        Callbacks.setOnClick(findViewById(R.id.rl_pdf), object : Callbacks.Callback {
            override fun onClick() {
                type = 1;

                pdfIcon!!.setBackgroundResource(R.mipmap.white_blue_rrect)
                docIcon!!.setBackgroundResource(R.mipmap.transparent_blue_rrect)
                txtIcon!!.setBackgroundResource(R.mipmap.transparent_blue_rrect)

            }
        })

        Callbacks.setOnClick(findViewById(R.id.rl_doc), object : Callbacks.Callback {
            override fun onClick() {
                type = 2;

                pdfIcon!!.setBackgroundResource(R.mipmap.transparent_blue_rrect)
                docIcon!!.setBackgroundResource(R.mipmap.white_blue_rrect)
                txtIcon!!.setBackgroundResource(R.mipmap.transparent_blue_rrect)
            }
        })

        Callbacks.setOnClick(findViewById(R.id.rl_txt), object : Callbacks.Callback {
            override fun onClick() {
                type = 3;

                pdfIcon!!.setBackgroundResource(R.mipmap.transparent_blue_rrect)
                docIcon!!.setBackgroundResource(R.mipmap.transparent_blue_rrect)
                txtIcon!!.setBackgroundResource(R.mipmap.white_blue_rrect)
            }
        })

        Callbacks.setOnClick(findViewById(R.id.tv_sure), object : Callbacks.Callback {
            override fun onClick() {
                // The confirm step writes the picked type through TxtFileWriter (a text file when
                // none is picked); id must be non-null or this
                // throws.
                if (null != getListener()) {
                    // the file is only written when a listener is still set
                    getListener()?.onExport(TxtFileWriter.writeToFile(activity, id!!, content, type))
                }
                // Runs after the export call, and also closes the dialog when no listener is set.
                dismiss()
            }
        })

    }

}
