package common.util.kit

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtil {
    /**
     * Pads the title bar by the status-bar height, so it sits below a see-through status bar. A bar sized by its
     * content keeps its own height plus the status bar's, also when it is laid out later (a hidden tab).
     */
    fun setTitleBarPadding(activity: Activity, view: View) =
        if (view.layoutParams.height >= 0) ImmersionBar.setTitleBar(activity, view)
        else view.setPadding(view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(activity), view.paddingRight, view.paddingBottom)

    /** Dark status-bar icons for a light title bar (light = true), light icons otherwise. */
    fun setLightStatusBar(activity: Activity, light: Boolean = true) =
        ImmersionBar.with(activity).statusBarDarkFont(light).init()
}
