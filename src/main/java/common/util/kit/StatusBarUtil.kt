package common.util.kit

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtil {
    /** Pads the title bar by the status-bar height, so it sits below a see-through status bar. */
    fun setTitleBarPadding(activity: Activity, view: View) = ImmersionBar.setTitleBar(activity, view)

    /** Dark status-bar icons for a light title bar (light = true), light icons otherwise. */
    fun setLightStatusBar(activity: Activity, light: Boolean = true) =
        ImmersionBar.with(activity).statusBarDarkFont(light).init()
}
