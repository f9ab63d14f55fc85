package com.bvjkd.askdf

import java.io.Serializable

/** Scan bean read through SupScanBeanTypeToken. */
class SupScanBean : Serializable
