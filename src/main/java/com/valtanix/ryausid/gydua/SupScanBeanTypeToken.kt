/*
 * Subclasses Gson's TypeToken to capture the SupScanBean type for Gson.
 */
package com.valtanix.ryausid.gydua

import com.bvjkd.askdf.SupScanBean
import com.google.gson.reflect.TypeToken

class SupScanBeanTypeToken : TypeToken<SupScanBean>()
