/*
 * Observable delegate behind flashMode. After each assignment, even of an unchanged value, it
 * shows the open-light icon on iv_light for FLASH_MODE_ON and the closed one otherwise, and it
 * never touches the camera.
 */
package com.obmeren.app.ui.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture
import com.cs.scan.ddsmt.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FlashModeProperty(
    initialValue: Int,
    private val activity: ComicCameraActivity
) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val imageView = activity.findViewById<ImageView>(R.id.iv_light)
        imageView.setImageResource(
            if (newValue == ImageCapture.FLASH_MODE_ON)
                R.drawable.cp_open_light
            else
                R.drawable.cp_close_light
        )
    }
}
