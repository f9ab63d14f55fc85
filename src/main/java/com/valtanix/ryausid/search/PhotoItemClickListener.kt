/*
 * Handles a tap on a row of the document list, doing all of its work in the callback given to
 * loadInterstitialAd. Rows of types 3 through 8 have their JSON image list turned into a Photo and
 * opened in FilePreviewActivity. Other rows either step into a folder, moving the fragment from
 * tab 0 to 1 to 2 and reading the folder's JSON content into folderItems or subFolderItems, or
 * open PhotoEditActivity with a file id and the photos. The listener keeps no state of its own: it
 * reads and writes the fragment's currentTab, selectedIndex, parentIndex and lists, and changes
 * layout visibility through the fragment's view.
 */
package com.valtanix.ryausid.search

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.database.entity.PhotoGroup
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.util.media.loadInterstitialAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtanix.ryausid.imageconvert.PhotoEditActivity
import com.tfhjd.aslzkx.Photo
import java.lang.reflect.Type

/**
 * Bound to one DocumentListFragment; each step looks up the clicked row by position in that
 * fragment's current list.
 */
class PhotoItemClickListener(
    private val fragment: DocumentListFragment
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val activity = fragment.requireActivity()
        // Nothing below runs unless loadInterstitialAd invokes this callback, so the navigation
        // happens inside it rather than directly in onItemClick.
        loadInterstitialAd(activity) {
            // These item types only open a read-only preview of their photos
            if (fragment.currentListStatic.get(position)
                    .getType() == 3 || fragment.currentListStatic.get(
                    position
                )
                    .getType() == 4 || fragment.currentListStatic.get(position)
                    .getType() == 6 || fragment.currentListStatic.get(position)
                    .getType() == 5 || fragment.currentListStatic.get(position)
                    .getType() == 7 || fragment.currentListStatic.get(position)
                    .getType() == 8) {

                // Only a non-null, non-empty images string is parsed; otherwise the tap opens
                // nothing, though the return below still applies.
                if (fragment.currentListStatic.get(position).getImages() != null && fragment.currentListStatic.get(
                        position
                    )
                        .getImages()!!.isNotEmpty()
                ) {
                    val photoItems = ArrayList<String>()
                    // The anonymous TypeToken subclass keeps the generic type List<String?> so
                    // Gson can read a JSON array of paths, for example ["a.jpg","b.jpg"] into a
                    // two-element list.
                    val photoType: Type =
                        object : TypeToken<List<String?>?>() {
                        }.getType()
                    val photos: List<String> =
                        Gson().fromJson(
                            fragment.currentListStatic.get(position)
                                .getImages(), photoType
                        )
                    var i = 0
                    val photosSize = photos.size
                    while (i < photosSize) {
                        photoItems.add(photos.get(i))
                        ++i
                    }
                    // Bundles the paths with the name getTypeName gives for the row's type, the
                    // row's title, subtitle and time, and the current tab, and sends them as the
                    // "photos" extra.
                    val photo =
                        Photo(
                            photoItems,
                            fragment.getTypeName(fragment.currentListStatic.get(position).getType()),
                            fragment.currentListStatic.get(position).getTitle(),
                            fragment.currentListStatic.get(position).getSubtitle(),
                            fragment.currentTab,
                            fragment.currentListStatic.get(position).getTime()
                        )
                    fragment.startActivity(
                        Intent(fragment.requireActivity(), FilePreviewActivity::class.java).putExtra("photos", photo)
                    )
                }
                // Leaves only the lambda, so for these types the folder and file handling below
                // never runs.
                return@loadInterstitialAd
            }
            if (fragment.currentListStatic.size > position) {
                fragment.getDocumentAdapter().setSelectMode(false)
                // Tab 0 records the tap as selectedIndex, the top-level row later used for the
                // folder content and the file id; tab 1 records it as parentIndex.
                if (fragment.currentTab == 0) {
                    fragment.selectedIndex = position
                } else if (fragment.currentTab == 1) {
                    fragment.parentIndex = position
                }
                if (fragment.currentListStatic.get(position).isFolder()) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_back_level)
                        .setVisibility(View.VISIBLE)
                    // From tab 0, opening a folder shows the add-folder button, loads the folder's
                    // PhotoGroup list into folderItems and moves to tab 1.
                    if (fragment.currentTab == 0) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold)
                            .setVisibility(View.VISIBLE)
                        if (fragment.currentListStatic.get(position).isFolder()) {
                            val token: Type =
                                object : TypeToken<MutableList<PhotoGroup>>() {
                                }.getType()
                            val gson = Gson()
                            // selectedIndex was set to position above in this same tab, so this
                            // reads the tapped row; blank or null content gives an empty
                            // folderItems instead of a parse.
                            if (fragment.currentListStatic.get(fragment.selectedIndex)
                                    .getContent() != null && fragment.currentListStatic.get(
                                    fragment.selectedIndex
                                ).getContent()!!.isNotEmpty()
                            ) {
                                fragment.folderItems = gson.fromJson(
                                    fragment.currentListStatic.get(fragment.selectedIndex)
                                        .getContent(), token
                                )
                            } else {
                                fragment.folderItems = ArrayList()
                            }
                        }
                        // The tab changes before applyActionStep and updateItems, and
                        // currentListStatic is read again afterwards, so the adapter gets what
                        // getCurrentList() returns for tab 1.
                        fragment.currentTab = 1
                        fragment.applyActionStep()
                        fragment.getDocumentAdapter().updateItems(fragment.currentListStatic)
                    } else if (fragment.currentTab == 1) {
                        // From tab 1, a folder tap hides the add-folder button, loads that row's
                        // content into subFolderItems and moves to tab 2.
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold)
                            .setVisibility(View.GONE)
                        if (fragment.currentListStatic.get(position).isFolder()) {
                            val token: Type =
                                object : TypeToken<MutableList<PhotoGroup>>() {
                                }.getType()
                            val gson = Gson()
                            if (fragment.currentListStatic.get(position)
                                    .getContent() != null && fragment.currentListStatic.get(
                                    position
                                ).getContent()!!.isNotEmpty()
                            ) {
                                fragment.subFolderItems = gson.fromJson(
                                    fragment.currentListStatic.get(position).getContent(),
                                    token
                                )
                            } else {
                                fragment.subFolderItems = ArrayList()
                            }
                        }
                        fragment.currentTab = 2
                    }
                    // Runs after either branch; if the tab was already 2, neither branch ran, so
                    // the tab stays 2 and only the action step and list are refreshed.
                    fragment.applyActionStep()
                    fragment.getDocumentAdapter().updateItems(fragment.currentListStatic)
                } else {
                    // A non-folder row opens the editor only when it has a non-empty images
                    // string.
                    if (fragment.currentListStatic.get(position).getImages() != null && fragment.currentListStatic.get(
                            position
                        )
                            .getImages()!!.isNotEmpty()
                    ) {
                        val photoPaths: MutableList<String?> = ArrayList<String?>()
                        val listType: Type =
                            object : TypeToken<List<String?>?>() {
                            }.getType()
                        // Same JSON-array parsing as the preview path, here into a list that may
                        // hold null entries.
                        val images: MutableList<String?> =
                            Gson().fromJson<MutableList<String?>?>(
                                fragment.currentListStatic.get(position).getImages(),
                                listType
                            )
                        var index = 0
                        val size = images.size
                        while (index < size) {
                            photoPaths.add(images.get(index))
                            ++index
                        }
                        val photos =
                            Photo(
                                photoPaths,
                                fragment.getTypeName(fragment.currentListStatic.get(position)
                                    .getType()),
                                fragment.currentListStatic.get(position).getTitle(),
                                fragment.currentListStatic.get(position).getSubtitle(),
                                fragment.currentTab,
                                fragment.currentListStatic.get(position).getTime()
                            )
                        // In tab 0 the id comes from fileItems at the tapped position; in deeper
                        // tabs it comes from fileItems at selectedIndex, so the editor gets the id
                        // of the top-level row that was opened. The !! throws if that id is null.
                        var fileId: Long
                        if (fragment.currentTab == 0) {
                            fileId =
                                fragment.fileItems.get(position).getId()!!
                        } else {
                            fileId = fragment.fileItems.get(fragment.selectedIndex).getId()!!
                        }
                        // The editor receives the file id as the long extra "id" and the Photo as
                        // "photos".
                        fragment.startActivity(
                            Intent(fragment.requireActivity(), PhotoEditActivity::class.java).putExtra(
                                "id",
                                fileId
                            ).putExtra("photos", photos)
                        )
                    }
                }
                // After any in-range tap that is not of types 3 to 8, folder or file, the bottom
                // action bar, search bar and top file bar are hidden and the plain top bar is
                // shown.
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top)
                    .setVisibility(View.VISIBLE)
            }
        }
    }
}

/** The list of the fragment's current tab (its getCurrentList()), read afresh at each use. */
private val DocumentListFragment.currentListStatic get() = getCurrentList()
