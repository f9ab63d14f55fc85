package com.valtanix.ryausid.imageconvert

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.PhotoPickActivity

/**
 * The format-conversion entry: one picture is picked in the app's gallery (700/701), then the
 * conversion screen opens with it, its name and its format (the suffix after the last dot).
 */
class SecondaryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This only runs on first creation. After a recreation the pending result still arrives,
        // so the picker is not opened twice.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(this, PhotoPickActivity::class.java).putExtra("contentType", 5), 700)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photo = data?.getParcelableExtra<Photo>("photos")
        // The format is the lowercase text after the last dot: ".../scan.JPG" gives "jpg". A path
        // with no dot gives the whole path.
        if (requestCode == 700 && resultCode == 701 && photo != null && photo.paths.isNotEmpty()) {
            startActivity(
                Intent(this, ImageConvertActivity::class.java).putExtra("photos", photo)
                    .putExtra("name", photo.title)
                    .putExtra("format", photo.paths[0].substringAfterLast('.').lowercase())
            )
        }
        // The screen finishes in every case, including a cancelled or empty pick.
        finish()
    }
}
