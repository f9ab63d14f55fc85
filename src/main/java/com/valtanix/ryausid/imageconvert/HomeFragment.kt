/*
 * Builds the home screen: initViews loads a banner into the top container and binds each tile's
 * click, through Callbacks.setOnClick, to a screen launch, most of them run as an ad callback.
 * Content-type tiles go through openContentList, which hands an OpenListAction to the interstitial
 * loader so that CardCameraActivity opens later with the tile's number. The restore tile goes
 * through a reward ad and the gallery picker, and onActivityResult forwards a matching result's
 * extras to PhotoRestoreActivity. Views are read through a per-fragment cache that onDestroyView
 * empties via releaseResources.
 */
package com.valtanix.ryausid.imageconvert

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.widget.Callbacks
import app.util.media.loadBannerAd
import com.cs.scan.ddsmt.R
import com.obmeren.app.ui.camera.PhotoPickerActivity
import com.valtanix.ryausid.bnvmxm.ifoakd.CartoonPictureActivity
import com.obmeren.main.base.BaseFragment
import com.valvono.feature.translate.CameraActivity
import com.valtanix.ryausid.gydua.PhotoPickActivity
import com.valtanix.ryausid.search.ReportActivity
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : BaseFragment() {
    /**
     * Maps a view id to its looked-up view; created on first lookup and cleared, not dropped, in
     * releaseResources.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        u416u416u416u431u3b7u3b7u431u311b.u311bu431u311bu3b7u3b7u311bu3b7u416.u3b7u3b7u416u311bu416u3b7u311bu431_2.ㄛηбㄛ(arrayOf(2131492879))
    }

    override fun initViews() {
        // The host activity loads the banner into the top RelativeLayout container.
        requireActivity().loadBannerAd(findCachedViewById(R.id.ll_home_top) as RelativeLayout)
        val callbacks = Callbacks
        val view1 = findCachedViewById(R.id.tv_tsjb) as TextView
        callbacks.setOnClick(view1, object : Callbacks.Callback {
            override fun onClick() {
                val activity = requireActivity()
                // The launch is passed to loadInterstitialAd as its callback rather than run here,
                // so it happens only when the loader invokes it.
                app.util.media.loadInterstitialAd(activity) {
                    // A fragment detached by the time the ad finishes opens nothing.
                    if (!isAdded) return@loadInterstitialAd
                    // Anko's internalStartActivity adds each pair as an intent extra, here
                    // jubao_type = 11.
                    AnkoInternals.internalStartActivity(requireActivity(), ReportActivity::class.java, arrayOf("jubao_type" to 11))
                }
            }
        })
        val callbacks1 = Callbacks
        // Each of these tiles passes its own fixed number to openContentList; this one passes 0,
        // so CardCameraActivity receives contentType 0.
        val view2 = findCachedViewById(R.id.iv_wdsm) as RelativeLayout
        callbacks1.setOnClick(view2, object : Callbacks.Callback {
            override fun onClick() {
                openContentList(0)
            }
        })
        val callbacks2 = Callbacks
        val view3 = findCachedViewById(R.id.iv_dzzj) as RelativeLayout
        callbacks2.setOnClick(view3, object : Callbacks.Callback {
            override fun onClick() {
                openContentList(1)
            }
        })
        val callbacks3 = Callbacks
        val view4 = findCachedViewById(R.id.iv_wzsb) as RelativeLayout
        callbacks3.setOnClick(view4, object : Callbacks.Callback {
            override fun onClick() {
                openContentList(2)
            }
        })
        val callbacks4 = Callbacks
        val view5 = findCachedViewById(R.id.tv_pzfy) as RelativeLayout
        callbacks4.setOnClick(view5, object : Callbacks.Callback {
            override fun onClick() {
                // Unlike the other tiles, this opens CameraActivity directly, with no ad and no
                // extras.
                AnkoInternals.internalStartActivity(requireActivity(), CameraActivity::class.java, arrayOf())
            }
        })
        val callbacks5 = Callbacks
        val view6 = findCachedViewById(R.id.tv_yyzzhy) as RelativeLayout
        callbacks5.setOnClick(view6, object : Callbacks.Callback {
            override fun onClick() {
                openContentList(7)
            }
        })
        val callbacks6 = Callbacks
        val view7 = findCachedViewById(R.id.tv_tjsy) as ImageView
        callbacks6.setOnClick(view7, object : Callbacks.Callback {
            override fun onClick() {
                openContentList(4)
            }
        })
        val callbacks8 = Callbacks
        val imageView1 = findCachedViewById(R.id.tv_lstxxf) as ImageView
        callbacks8.setOnClick(imageView1, object : Callbacks.Callback {
            override fun onClick() {
                val activity = requireActivity()
                // The image to restore is picked in the gallery, after the reward-ad callback;
                // the picker's result opens the restore screen.
                app.util.media.loadRewardAd(activity) {
                    // Request code 700 ties the picker's result to the check in onActivityResult;
                    // contentType 5 is the one type here not routed through openContentList.
                    startActivityForResult(Intent(requireActivity(), PhotoPickActivity::class.java).putExtra("contentType", 5), 700)
                }
            }
        })
        val callbacks9 = Callbacks
        val imageView2 = findCachedViewById(R.id.iv_gszh) as ImageView
        callbacks9.setOnClick(imageView2, object : Callbacks.Callback {
            override fun onClick() {
                val activity = requireActivity()
                app.util.media.loadInterstitialAd(activity) {
                    // A fragment detached by the time the ad finishes opens nothing.
                    if (!isAdded) return@loadInterstitialAd
                    AnkoInternals.internalStartActivity(requireActivity(), SecondaryActivity::class.java, arrayOf())
                }
            }
        })
        // 红酒识别 / 地标识别 / 车型识别 / 印章识别 open the capture screen with their content types.
        for ((id, type) in listOf(R.id.tv_hjsb to 3, R.id.tv_dbsb to 8, R.id.tv_cxsb to 9, R.id.tv_yzsb to 10)) {
            // Each pair maps a view id to the type passed on, so tapping tv_dbsb calls
            // openContentList(8).
            Callbacks.setOnClick(findCachedViewById(id)!!) { openContentList(type) }
        }
        // 漫画相机: the picker opens with the chosen effect's type and passes it on to the effect screen.
        Callbacks.setOnClick(findCachedViewById(R.id.tv_mhxj)!!) {
            // The entries are fixed in a list so that the dialog's item index i picks the same
            // entry's key; each label is the second part of that entry's value.
            val effects = CartoonPictureActivity.EFFECTS.entries.toList()
            AlertDialog.Builder(requireActivity()).setTitle("漫画相机").setItems(effects.map { it.value.second }.toTypedArray()) { _, i ->
                startActivity(Intent(requireActivity(), PhotoPickerActivity::class.java).putExtra("type", effects[i].key))
            }.show()
        }
        val callbacks10 = Callbacks
        val view8 = findCachedViewById(R.id.ll_beian) as LinearLayout
        callbacks10.setOnClick(view8, object : Callbacks.Callback {
            override fun onClick() {
                val activity = requireActivity()
                app.util.media.loadInterstitialAd(activity) {
                    // A fragment detached by the time the ad finishes opens nothing.
                    if (!isAdded) return@loadInterstitialAd
                    // Opens the page in the web launcher under the title 备案, again only from the
                    // ad callback.
                    app.webview.launcher.WebLauncher.openUrl(
                        requireContext(),
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案"
                    )
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 700 answered with result code 701 and non-null data counts; any other
        // result is ignored, and for a match every extra of the picker's result goes on to the
        // restore screen.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            startActivity(Intent(requireActivity(), PhotoRestoreActivity::class.java).putExtras(data))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps findCachedViewById from returning views of the destroyed layout
        // once a new view is created.
        releaseResources()
    }

    // Looks each view up once and keeps it until the view cache is cleared.
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry counts as a miss whether the id is absent or stored as null, so an id the
        // layout lacks is searched again on every call.
        if (view == null) {
            // Before a view exists or after it is gone, this returns null and caches nothing.
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun getLayoutId(): Int {
        return 2131427434
    }

    /**
     * The type goes unchanged to the list screen as its "contentType" extra. Each caller passes a
     * fixed value: 0, 1, 2, 3, 4, 7, 8, 9 or 10.
     */
    private fun openContentList(type: Int) {
        val activity = requireActivity()
        // OpenListAction is the ad callback; it holds this fragment and the type until it runs.
        app.util.media.loadInterstitialAd(activity, OpenListAction(this, type))
    }

    override fun releaseResources() {
        // Clearing keeps the same map, so later lookups refill it without creating a new one.
        viewCache?.clear()
    }

    /**
     * Nothing to load here; all setup happens in initViews.
     */
    override fun initData() {}
}
