/*
 * Converts dp to pixels: 16dp at density 2.0 gives 32px.
 */
package app.common.util

import com.ufsdf.sjdkzx.USHSJJBG

object DensityUtil {
    fun dp2px(dp: Float): Float = dp * USHSJJBG.context.resources.displayMetrics.density
}
