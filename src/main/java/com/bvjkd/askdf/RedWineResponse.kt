/*
 * result holds eleven nullable text properties and hasdetail, an Int that is 0 unless set; both
 * classes are Serializable, so the answer fits an Intent extra.
 */
package com.bvjkd.askdf

import java.io.Serializable

/** Red wine recognition answer. */
class RedWineResponse(val result: ResultResponse?) : Serializable

class ResultResponse : Serializable {
    var wineNameCn: String? = null
    var countryCn: String? = null
    var regionCn: String? = null
    var subRegionCn: String? = null
    var wineryCn: String? = null
    var classifyByColor: String? = null
    var classifyBySugar: String? = null
    var color: String? = null
    var grapeCn: String? = null
    var tasteTemperature: String? = null
    var description: String? = null
    var hasdetail: Int = 0
}
