/*
 * Shows one of six recognition results handed in through the launch intent, chosen by the int
 * extra "typeResult". initView reads that type and casts the matching serializable extra into a
 * single field. It then sets the title and, for types 3 to 5, loads the "image" path into iv_img
 * with Glide. A second switch on the same type turns whichever field was filled into one
 * multi-line string for tv_photo_result_message, and then a banner ad is placed in fl_container.
 * Back and the right-side save action both close the screen but set different result codes, and
 * the save path does so only inside the block given to loadFullAd.
 */
package com.valtanix.ryausid.gydua

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bvjkd.askdf.LocationIdentyResponse
import com.bvjkd.askdf.LocationIdentyResult
import com.bvjkd.askdf.ResultResponse
import com.bvjkd.askdf.ResultsResponse
import com.bvjkd.askdf.WordsResult
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity

import app.util.media.loadFullAd
import app.util.media.loadBannerAd as showBannerAd
import app.scan.data.api.bean.CarIdentyResponse
import app.scan.data.api.bean.CarItem
import app.scan.data.api.bean.SealIdentyResponse
import app.scan.data.api.bean.SealItem
import common.util.kit.StatusBarUtil
import app.common.util.ToastUtil
import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : BaseActivity() {
    // Whole car response, set only for type 4. Colour and size are read from here, while name,
    // score and year come from the first entry of carItems.
    private var carResult: CarIdentyResponse? = null
    // Seal entries for type 5. Only the first element is ever read when the text is built.
    private var sealItems: List<SealItem?>? = null
    // Not set in the first switch. The type-4 branch of the text-building switch fills it from the
    // same "carResult" extra.
    private var carItems: List<CarItem?>? = null
    // Inner result of the landmark response for type 3. The surrounding response object is not
    // kept.
    private var locationResult: LocationIdentyResult? = null
    // Selects both the extra that is read and the text that is built. Defaults to 0, so a launch
    // without "typeResult" is handled as the wine case.
    private var resultType: Int = 0
    // Path or URI string from the "image" extra. Types 3, 4 and 5 hand it to Glide.
    private var imagePath: String? = null
    // Certificate fields for type 2. Only the second switch reads them.
    private var wordsResult: WordsResult? = null
    // Wine fields for type 0. Each non-empty one becomes a labelled line.
    private var wineResult: ResultResponse? = null
    // Licence fields for type 1. Each one is an object whose words property holds the recognised
    // text.
    private var businessLicenseResult: ResultsResponse? = null

    // Layout whose synthetic view ids (tv_title, iv_img, tv_right, tv_photo_result_message,
    // fl_container) are referenced directly below.
    override fun getLayoutId(): Int {
        return R.layout.activity_result
    }

    // Does all of the screen's work. The first switch must run before the second one, because the
    // second one only reads the fields the first one set.
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, ll_result_top_title)
        StatusBarUtil.setLightStatusBar(this, false)
        // Each branch casts its extra with a non-null cast, so the caller must put an object of
        // exactly that type under the branch's key. A missing or differently typed extra makes the
        // cast throw.
        intent?.apply {
            resultType = intent.getIntExtra("typeResult", 0)
            // A type outside 0..5 matches no branch here or below. The title keeps its layout
            // text, and the message is set to an empty string.
            when (resultType) {
                0 -> {
                    wineResult =
                        intent.getSerializableExtra("redWineResult") as ResultResponse
                    tv_title.text = "红酒识别结果"
                }
                1 -> {
                    businessLicenseResult =
                        intent.getSerializableExtra("businessLicenseResult") as ResultsResponse
                    tv_title.text = "营业执照核验结果"
                }
                2 -> {
                    wordsResult =
                        intent.getSerializableExtra("carQualityResult") as WordsResult
                    tv_title.text = "车辆合格证识别结果"
                }
                3 -> {
                    // The image view is made visible only in the three branches that carry a
                    // picture. In the other branches it keeps its layout visibility.
                    iv_img.visibility = View.VISIBLE
                    locationResult =
                        (intent.getSerializableExtra("locationResult") as LocationIdentyResponse).result
                    imagePath = intent.getStringExtra("image")
                    // A null path skips the Glide load, which leaves iv_img visible but empty.
                    imagePath?.apply {
                        Glide.with(this@ResultActivity).load(this).into(iv_img)
                    }
                    tv_title.text = "地标识别结果"
                }
                4 -> {
                    iv_img.visibility = View.VISIBLE
                    carResult = intent.getSerializableExtra("carResult") as CarIdentyResponse
                    imagePath = intent.getStringExtra("image")
                    imagePath?.apply {
                        Glide.with(this@ResultActivity).load(this).into(iv_img)
                    }
                    tv_title.text = "车型识别结果"
                }
                5 -> {
                    iv_img.visibility = View.VISIBLE
                    sealItems = (intent.getSerializableExtra("sealResult") as SealIdentyResponse).sealItems
                    imagePath = intent.getStringExtra("image")
                    imagePath?.apply {
                        Glide.with(this@ResultActivity).load(this).into(iv_img)
                    }
                    tv_title.text = "印章识别结果"
                }
            }
        }
        // The right-hand title text doubles as the save button.
        tv_right.text = "保存"
        iv_back.setOnClickListener {
            // Back sets result code 779 and finishes. The save button uses 778, so the caller can
            // tell the two exits apart.
            setResult(779)
            finish()
        }
        tv_right.setOnClickListener {
            // The toast, result code and finish run only inside the block handed to loadFullAd. If
            // that block is never invoked, the screen stays open.
            loadFullAd {
                ToastUtil.show("保存成功")
                setResult(778)
                finish()
            }
        }
        // Each branch below appends lines to this string. A branch that finds nothing leaves it
        // empty.
        var result = ""
        when (resultType) {
            0 -> {
                // TextUtils.isEmpty treats null and "" alike, so a missing field just drops its
                // line. For example, a null countryCn skips the country line, and the next check
                // continues with regionCn.
                if (!TextUtils.isEmpty(wineResult?.wineNameCn)) {
                    result += "红酒名称：" + wineResult?.wineNameCn + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.countryCn)) {
                    result += "国家：" + wineResult?.countryCn + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.regionCn)) {
                    result += "产地：" + wineResult?.regionCn + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.subRegionCn)) {
                    result += "子产地：" + wineResult?.subRegionCn + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.wineryCn)) {
                    result += "酒庄名：" + wineResult?.wineryCn + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.classifyByColor)) {
                    result += "酒类型：" + wineResult?.classifyByColor + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.classifyBySugar)) {
                    result += "糖分类型：" + wineResult?.classifyBySugar + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.color)) {
                    result += "色泽：" + wineResult?.color + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.grapeCn)) {
                    result += "葡萄品种：" + wineResult?.grapeCn + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.tasteTemperature)) {
                    result += "品尝温度：" + wineResult?.tasteTemperature + "" + "\n"
                }
                if (!TextUtils.isEmpty(wineResult?.description)) {
                    result += "酒品描述：" + wineResult?.description + "" + "\n"
                }
            }
            1 -> {
                // The words property of each licence field is null-safe all the way down. A
                // missing field object and a missing text both count as empty.
                val 社会信用代码 = businessLicenseResult?.社会信用代码?.words
                if (!TextUtils.isEmpty(社会信用代码)) {
                    result += "社会信用代码：" + 社会信用代码 + "" + "\n"
                }
                val 组成形式 = businessLicenseResult?.组成形式?.words
                if (!TextUtils.isEmpty(组成形式)) {
                    result += "组成形式：" + 组成形式 + "" + "\n"
                }
                val 经营范围 = businessLicenseResult?.经营范围?.words
                if (!TextUtils.isEmpty(经营范围)) {
                    result += "经营范围：" + 经营范围 + "" + "\n"
                }
                val 成立日期 = businessLicenseResult?.成立日期?.words
                if (!TextUtils.isEmpty(成立日期)) {
                    result += "成立日期：" + 成立日期 + "" + "\n"
                }
                val 法人 = businessLicenseResult?.法人?.words
                if (!TextUtils.isEmpty(法人)) {
                    result += "法人：" + 法人 + "" + "\n"
                }
                val 注册资本 = businessLicenseResult?.注册资本?.words
                if (!TextUtils.isEmpty(注册资本)) {
                    result += "注册资本：" + 注册资本 + "" + "\n"
                }
                val 证件编号 = businessLicenseResult?.证件编号?.words
                if (!TextUtils.isEmpty(证件编号)) {
                    result += "证件编号：" + 证件编号 + "" + "\n"
                }
                val 地址 = businessLicenseResult?.地址?.words
                if (!TextUtils.isEmpty(地址)) {
                    result += "地址：" + 地址 + "" + "\n"
                }
                val 单位名称 = businessLicenseResult?.单位名称?.words
                if (!TextUtils.isEmpty(单位名称)) {
                    result += "单位名称：" + 单位名称 + "" + "\n"
                }
                val 有效期 = businessLicenseResult?.有效期?.words
                if (!TextUtils.isEmpty(有效期)) {
                    result += "有效期：" + 有效期 + "" + "\n"
                }
                val 核准日期 = businessLicenseResult?.核准日期?.words
                if (!TextUtils.isEmpty(核准日期)) {
                    result += "核准日期：" + 核准日期 + "" + "\n"
                }
                val 类型 = businessLicenseResult?.类型?.words
                if (!TextUtils.isEmpty(类型)) {
                    result += "类型：" + 类型 + "" + "\n"
                }
            }
            2 -> {

                // Guards the whole certificate block, so a null wordsResult yields an empty
                // message.
                if (wordsResult != null) {
                    if (!TextUtils.isEmpty(wordsResult?.certificationNo)) {
                        result += "合格证编号：${wordsResult?.certificationNo}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.manufacturer)) {
                        result += "车辆制造企业名称：${wordsResult?.manufacturer}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.certificateDate)) {
                        // In the paired rows like this one, only the first field is checked. The
                        // second field is interpolated as-is and separated by spaces, so it
                        // appears exactly when the first field is non-empty.
                        result += "发证日期：${wordsResult?.certificateDate}       " +
                                "车辆品牌：${wordsResult?.carBrand}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.carName)) {
                        result += "车辆名称：${wordsResult?.carName}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.carModel)) {
                        result += "车辆型号：${wordsResult?.carModel}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.vinNo)) {
                        result += "车架号：${wordsResult?.vinNo}       " +
                                "车身颜色：${wordsResult?.carColor}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.engineType)) {
                        result += "发动机型号：${wordsResult?.engineType}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.engineNo)) {
                        result += "发动机号：${wordsResult?.engineNo}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.fuelType)) {
                        result += "燃料种类：${wordsResult?.fuelType}" +
                                "       排量：${wordsResult?.displacement}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.emissionStandard)) {
                        result += "排放标准：${wordsResult?.emissionStandard}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.power)) {
                        result += "功率：${wordsResult?.power}" +
                                "       轮胎数：${wordsResult?.tyreNum}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.wheelbase)) {
                        result += "轴距：${wordsResult?.wheelbase}" +
                                "       轴数：${wordsResult?.axleNum}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.steeringType)) {
                        result += "转向形式：${wordsResult?.steeringType}" +
                                "       总质量(kg)：${wordsResult?.totalWeight}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.saddleMass)) {
                        result += "整备质量(kg)：${wordsResult?.saddleMass}" +
                                "       驾驶室准乘人数：${wordsResult?.limitPassenger}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.speedLimit)) {
                        result += "最高设计车速(km/h)：${wordsResult?.speedLimit}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.manufactureDate)) {
                        result += "车辆制造日期：${wordsResult?.manufactureDate}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.chassisModel)) {
                        result += "底盘型号：${wordsResult?.chassisModel}" +
                                "       底盘ID：${wordsResult?.chassisID}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.seatingCapacity)) {
                        // Passenger capacity is checked. The qualify-seal flag then maps "1" to
                        // the first character and any other value, null included, to the second.
                        result += "额定载客人数：${wordsResult?.seatingCapacity}" +
                                "       合格印章：${if (wordsResult?.qualifySeal == "1") "有" else "无"}\n"
                    }

                    if (!TextUtils.isEmpty(wordsResult?.cgsSeal)) {
                        // Shown only when cgsSeal is non-empty, which means it can hold a value
                        // other than "1" and still be rendered as the second choice.
                        result += "CGS印章：${if (wordsResult?.cgsSeal == "1") "有" else "无"}\n"
                    }
                }
            }
            3 -> {
                // Only the landmark name is shown, with no trailing newline.
                if (locationResult != null && !TextUtils.isEmpty(locationResult!!.landmark)) {
                    result += "地点名称：" + locationResult!!.landmark
                }
            }
            4 -> {
                // Re-reads the same extra that initView stored in carResult, keeping only the
                // item list. The first item is taken as the match.
                carItems = (intent.getSerializableExtra("carResult") as CarIdentyResponse).result
                // The name line needs a non-null list, at least one entry and a non-null first
                // entry.
                if (carItems != null && carItems!!.isNotEmpty() && carItems!![0] != null) {
                    result += "车型名称：" + carItems!![0]!!.name + "\n"
                }
                if (carResult != null && !carResult!!.color.isNullOrEmpty()) {
                    // The colour line is gated on carResult, but its confidence value comes from
                    // the first entry of carItems.
                    result += "车型颜色：${carResult!!.color}       置信度：${carItems!![0]!!.score}\n"
                }
                // The year comes from the first item, and the width from carResult.size. Both this
                // line and the next are gated only on carResult.size being non-null.
                if (carResult != null && carResult!!.size != null) result += "年份：${carItems!![0]!!.year}       车辆宽度：${carResult!!.size.width}cm\n"
                if (carResult != null && carResult!!.size != null) result += "车辆高度：${carResult!!.size.height}cm\n"
                // apply is called on the nullable list itself. Inside the block, isNullOrEmpty
                // therefore checks carItems, and the first item's own size adds one more height
                // line.
                carItems.apply {
                    if (!isNullOrEmpty()) {
                        if (carItems!![0] != null) {
                            if (carItems!![0]!!.size != null) {
                                result += "车辆高度：${carItems!![0]!!.size!!.height}\n"
                            }
                        }
                    }
                }
            }
            5 -> {
                // Same pattern as the car items. The receiver is the nullable seal list, and only
                // element 0 feeds the text.
                sealItems.apply {
                    if (!isNullOrEmpty()) {
                        if (sealItems!![0] != null) {
                            if (!TextUtils.isEmpty(sealItems!![0]!!.type)) {
                                // "circle", "ellipse" and "rectangle" each map to their own label.
                                // Any other non-empty type string falls back to the circle label.
                                result += "印章类型：" + when (sealItems!![0]!!.type) {
                                    "circle" -> {
                                        "圆章"
                                    }
                                    "ellipse" -> {
                                        "椭圆章"
                                    }
                                    "rectangle" -> {
                                        "方章"
                                    }
                                    else -> "圆章"
                                } + "\n"
                            }
                            if (sealItems!![0]!!.size != null) {
                                // Width and height are both printed after the width label. The gap
                                // of spaces between them is the only separator.
                                result += "宽度：" + sealItems!![0]!!.size.width +
                                        "       " +
                                        "" + sealItems!![0]!!.size.height + "\n"
                            }
                            if (sealItems!![0]!!.topText != null) {
                                result += "上环主要文字：" + sealItems!![0]!!.topText.text + "\n"
                            }
                            if (sealItems!![0]!!.otherTexts != null && sealItems!![0]!!.otherTexts.isNotEmpty()) {
                                // Only the first of otherTexts is shown, after checking that the
                                // list is non-null and non-empty.
                                result += "其他位置文字：" + sealItems!![0]!!.otherTexts!![0].text + "\n"
                            }

                        }
                    }
                }
            }
        }
        // Set once at the end, after every branch has appended its lines.
        tv_photo_result_message.text = result
        // The banner is requested after the text is in place, in the container from the same
        // layout.
        showBannerAd(fl_container)
    }

    // Left empty, since initView already reads the intent and fills every view.
    override fun initData() {}
}
