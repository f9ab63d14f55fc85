package com.valtanix.ryausid.search

import com.bvjkd.askdf.BeanSource

/** Complaint form: the feedback form whose message carries the report type of extra "jubao_type". */
class ReportActivity : FeedbackActivity() {

    override fun pageTitle(): String = "投诉举报"

    override fun buildBean(content: String, contact: String): BeanSource =
        BeanSource("[举报类型${intent.getIntExtra("jubao_type", 0)}] $content", contact)
}
