/*
 * Checks the feedback text and then submits it with the contact through the view model. Subclasses
 * change only the title and how the bean is built. Any value on the view model's message shows a
 * thanks toast and closes the page.
 */
package com.valtanix.ryausid.search

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.common.util.ToastUtil
import app.ui.widget.Callbacks
import com.bvjkd.askdf.BeanSource
import com.cs.scan.ddsmt.R
import com.milavia.wyajs.FeedbackViewModel
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import common.util.kit.NetworkUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Feedback form: the text and a contact go to the own backend through FeedbackViewModel. */
open class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun createViewModel(): FeedbackViewModel = getViewModel()

    /**
     * Hook for subclasses; ReportActivity overrides it with its own title.
     */
    open fun pageTitle(): String = "意见反馈"

    /**
     * Hook for subclasses; ReportActivity overrides it to put the report type in front of the
     * text.
     */
    open fun buildBean(content: String, contact: String): BeanSource = BeanSource(content, contact)

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(this, pageTitle())
        Callbacks.setOnClick(findViewById<TextView>(R.id.tv_submit)) {
            // Trimming makes text that is only whitespace count as empty.
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            when {
                content.isEmpty() -> ToastUtil.show("请输入内容")
                // The network check runs before the request, so the view model is not called while
                // offline.
                !NetworkUtil.isConnected() -> ToastUtil.show("网络请求错误，请检查网络状态")
                else -> viewModel.getFeedback(buildBean(content, findViewById<EditText>(R.id.et_contact).text.toString().trim()))
            }
        }
    }

    override fun observeData() {
        // Every emitted message counts as success, whatever its content.
        viewModel.message.observe(this) {
            ToastUtil.show("提交成功，感谢您的反馈")
            finish()
        }
    }
}
