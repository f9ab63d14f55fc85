// Stands in for CameraX's PreviewView (androidx.camera.view): a plain View showing a solid placeholder, black
// until a Preview is attached to its surface provider, then dark grey.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.BLACK)
    }

    val surfaceProvider = Preview.SurfaceProvider { setBackgroundColor(Color.DKGRAY) }
}
