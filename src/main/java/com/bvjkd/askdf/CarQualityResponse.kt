/*
 * words_result wraps a WordsResult of 28 nullable String properties, one per certificate field;
 * numbers, dates and counts arrive as text too, so callers convert them where needed.
 */
package com.bvjkd.askdf

import java.io.Serializable

/** Vehicle certificate recognition answer. */
class CarQualityResponse(val words_result: WordsResult?) : Serializable

/**
 * Mutable, with every property starting null, and Serializable, so the whole result can be passed
 * as one Intent or Bundle extra.
 */
class WordsResult : Serializable {
    var certificationNo: String? = null
    var manufacturer: String? = null
    var certificateDate: String? = null
    var carBrand: String? = null
    var carName: String? = null
    var carModel: String? = null
    var vinNo: String? = null
    var carColor: String? = null
    var engineType: String? = null
    var engineNo: String? = null
    var fuelType: String? = null
    var displacement: String? = null
    var emissionStandard: String? = null
    var power: String? = null
    var tyreNum: String? = null
    var wheelbase: String? = null
    var axleNum: String? = null
    var steeringType: String? = null
    var totalWeight: String? = null
    var saddleMass: String? = null
    var limitPassenger: String? = null
    var speedLimit: String? = null
    var manufactureDate: String? = null
    var chassisModel: String? = null
    var chassisID: String? = null
    var seatingCapacity: String? = null
    var qualifySeal: String? = null
    var cgsSeal: String? = null
}
