// Stands in for RxPermissions (com.tbruyelle.rxpermissions2, imported here as app.permissions.rx): requestEach only.
package app.permissions.rx

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * Takes only a FragmentActivity; RxPermissions also has a Fragment constructor.
 */
class RxPermissions(private val activity: FragmentActivity) {

    /** One Permission per name: held ones at once, the others after the system request answers. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        permissions.filter { it !in missing }.forEach { emitter.onNext(Permission(it, true)) }
        if (missing.isEmpty()) {
            emitter.onComplete()
            return@create
        }
        val fragment = PermissionFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "rx_permissions").commitNow()
        fragment.request(missing.toTypedArray()) { result ->
            missing.forEach { emitter.onNext(Permission(it, result[it] == true)) }
            emitter.onComplete()
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }
}

/** Headless fragment that asks through the activity's permission API. */
class PermissionFragment : Fragment() {
    private var onResult: ((Map<String, Boolean>) -> Unit)? = null
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onResult?.invoke(it)
    }

    fun request(permissions: Array<String>, callback: (Map<String, Boolean>) -> Unit) {
        onResult = callback
        launcher.launch(permissions)
    }
}
