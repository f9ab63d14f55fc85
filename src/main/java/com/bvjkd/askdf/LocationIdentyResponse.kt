/*
 * Two Serializable levels: result wraps the landmark name; either may be null.
 */
package com.bvjkd.askdf

import java.io.Serializable

/** Landmark recognition answer. */
class LocationIdentyResponse(val result: LocationIdentyResult?) : Serializable

class LocationIdentyResult(val landmark: String?) : Serializable
