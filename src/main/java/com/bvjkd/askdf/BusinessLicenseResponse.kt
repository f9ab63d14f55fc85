/*
 * The outer object only wraps ResultsResponse, whose twelve nullable properties, named in Chinese,
 * each hold one recognised text; both are Serializable, so the answer fits a Bundle or Intent
 * extra.
 */
package com.bvjkd.askdf

import java.io.Serializable

/** Business licence recognition answer. */
class BusinessLicenseResponse(val words_result: ResultsResponse?) : Serializable

class ResultsResponse : Serializable {
    var 社会信用代码: WordsResultBean? = null
    var 组成形式: WordsResultBean? = null
    var 经营范围: WordsResultBean? = null
    var 成立日期: WordsResultBean? = null
    var 法人: WordsResultBean? = null
    var 注册资本: WordsResultBean? = null
    var 证件编号: WordsResultBean? = null
    var 地址: WordsResultBean? = null
    var 单位名称: WordsResultBean? = null
    var 有效期: WordsResultBean? = null
    var 核准日期: WordsResultBean? = null
    var 类型: WordsResultBean? = null
}
