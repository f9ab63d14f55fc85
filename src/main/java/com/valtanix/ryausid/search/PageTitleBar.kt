package com.valtanix.ryausid.search

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cs.scan.ddsmt.R
import common.util.kit.StatusBarUtil

/** The settings pages' title bar (layout_title_bar): title, back closes the page. */
fun initTitleBar(activity: Activity, title: String) {
    StatusBarUtil.setTitleBarPadding(activity, activity.findViewById<View>(R.id.rl_top))
    activity.findViewById<TextView>(R.id.tv_title).text = title
    activity.findViewById<View>(R.id.iv_back).setOnClickListener { activity.finish() }
}
