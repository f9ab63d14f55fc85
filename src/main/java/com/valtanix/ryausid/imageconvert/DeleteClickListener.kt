/*
 * Handles a delete click on the photo edit screen once the interstitial ad call runs its callback,
 * reading and changing the activity's state through PhotoEditActivity's static getters. When the
 * position equals the number of photo items, it removes a whole level: the photo group itself in
 * edit mode 0, or one entry of the child or child-two list in modes 1 and 2. Otherwise it strips
 * the chosen paths from that level's images JSON. Nested levels are stored as JSON text in their
 * parent's content, so each change is serialized outward from the innermost list to the photo
 * group before the view model call. Each path then observes the view model's result for its own
 * tag and either finishes the activity or leaves choose mode and refreshes the adapter.
 */
package com.valtanix.ryausid.imageconvert

import app.util.media.loadInterstitialAd
import app.ui.widget.Callbacks
import app.common.util.ConfigStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavia.wyajs.RecognitionViewModel

/**
 * All state this listener reads and writes belongs to the activity passed in; it keeps none of its
 * own.
 */
class DeleteClickListener(private val activity: PhotoEditActivity) : Callbacks.Callback {
    override fun onClick() {
        // The whole deletion runs inside the callback given to loadInterstitialAd, so nothing
        // happens until that call invokes it; with no photos set the click does nothing.
        activity.loadInterstitialAd {
            if (PhotoEditActivity.getPhotos(activity) != null) {
                // Position equal to the item count: the whole group or child group is removed
                if (PhotoEditActivity.getPosition(activity) == PhotoEditActivity.getPhotoItems(activity).size) {
                    // Mode 0 deletes the group only when its time matches the photos id; if they
                    // differ, none of the three branches applies and nothing is deleted or saved.
                    if (
                        PhotoEditActivity.getEditMode(activity) == 0
                        && PhotoEditActivity.getPhotoGroup(activity).time == PhotoEditActivity.getPhotos(activity)!!.id
                    ) {
                        // The delete is tagged "delete_all" and the observer below reacts only to
                        // that tag, so a result carrying any other tag leaves the screen open.
                        activity.viewModel.delete(PhotoEditActivity.getPhotoGroup(activity), "delete_all")
                        (activity.viewModel as RecognitionViewModel).result.observe(activity) {
                            if (it == "delete_all") {
                                ConfigStore.put("isrefresh", true)
                                activity.finish()
                            }
                        }
                        return@loadInterstitialAd
                    } else if (PhotoEditActivity.getEditMode(activity) == 1) {
                        // The size check keeps removeAt from reaching past the end of the child
                        // list; when it fails, nothing is removed, saved or observed.
                        if (
                            PhotoEditActivity.getChildGroups(activity).size > PhotoEditActivity.getChildIndex(activity)
                        ) {
                            PhotoEditActivity.getChildGroups(activity).removeAt(PhotoEditActivity.getChildIndex(activity))
                            val gson = Gson()
                            // The child list lives as JSON in the group's content, so it is
                            // serialized again after the removal so that the update saves the
                            // shortened list.
                            PhotoEditActivity.getPhotoGroup(activity).content = gson.toJson(PhotoEditActivity.getChildGroups(activity))
                            activity.viewModel.update(PhotoEditActivity.getPhotoGroup(activity), "delete_iamge")
                            (activity.viewModel as RecognitionViewModel).result.observe(activity) {
                                if (it == "delete_iamge") {
                                    ConfigStore.put("isrefresh", true)
                                    activity.finish()
                                }
                            }
                        }
                    } else if (PhotoEditActivity.getEditMode(activity) == 2) {
                        if (PhotoEditActivity.getChildTwoGroups(activity).size > PhotoEditActivity.getGroupIndex(activity)) {
                            val gson = Gson()
                            PhotoEditActivity.getChildTwoGroups(activity).removeAt(PhotoEditActivity.getGroupIndex(activity))
                            // Order matters here: the child-two list is written into its child
                            // group first, and only then are the child groups serialized into the
                            // photo group, so the outer JSON carries the inner change.
                            PhotoEditActivity.getChildGroups(activity)[PhotoEditActivity.getChildIndex(activity)].content = gson.toJson(PhotoEditActivity.getChildTwoGroups(activity))
                            PhotoEditActivity.getPhotoGroup(activity).content = gson.toJson(PhotoEditActivity.getChildGroups(activity))
                            activity.viewModel.update(PhotoEditActivity.getPhotoGroup(activity), "delete_iamge")
                            (activity.viewModel as RecognitionViewModel).result.observe(activity) {
                                if (it == "delete_iamge") {
                                    ConfigStore.put("isrefresh", true)
                                    activity.finish()
                                }
                            }
                        }
                    }
                } else {
                    // Remove the chosen paths from the stored image list of the current level
                    if (PhotoEditActivity.getEditMode(activity) == 0) {
                        if (!PhotoEditActivity.getPhotoGroup(activity).images.isNullOrEmpty()) {
                            // The images field holds a JSON array of path strings, parsed here
                            // into a mutable list so that entries can be removed.
                            val type = object : TypeToken<List<String>>() {}.type
                            val gson = Gson()
                            val json: MutableList<String> = gson.fromJson(PhotoEditActivity.getPhotoGroup(activity).images, type)
                            // Both loops run from the end so that removeAt never shifts an index
                            // still to be visited. Example: paths and items a, b, c with only b
                            // chosen and images ["a","b","c"]: i=2 skips c, i=1 matches json[1]
                            // and removes it and paths[1], i=0 skips a, leaving images ["a","c"]
                            // and paths a, c.
                            for (i in PhotoEditActivity.getPhotos(activity)!!.paths!!.size - 1 downTo 0) {
                                val photoItem = PhotoEditActivity.getPhotoItems(activity)[i]
                                if (photoItem.isChoose) {
                                    for (j in json.size - 1 downTo 0) {
                                        // Each stored string equal to the chosen item's path is
                                        // removed, together with the path at index i.
                                        if (photoItem.path!!.equals(json[j])) {
                                            json.removeAt(j)
                                            PhotoEditActivity.getPhotos(activity)!!.paths!!.removeAt(i)
                                        }
                                    }
                                }
                            }
                            // Only the serialized list is written back here; mode 0 has no outer
                            // level to update.
                            PhotoEditActivity.getPhotoGroup(activity).images = gson.toJson(json)
                        }
                    } else if (PhotoEditActivity.getEditMode(activity) == 1) {
                        if (
                            PhotoEditActivity.getChildGroups(activity).size > PhotoEditActivity.getChildIndex(activity)
                        ) {
                            if (!PhotoEditActivity.getChildGroups(activity)[PhotoEditActivity.getChildIndex(activity)].images.isNullOrEmpty()) {
                                val type = object : TypeToken<List<String>>() {}.type
                                val gson = Gson()
                                // Mode 1 repeats the mode 0 filtering, but on the images of the
                                // child group at the current child index.
                                val json: MutableList<String> = gson.fromJson(PhotoEditActivity.getChildGroups(activity)[PhotoEditActivity.getChildIndex(activity)].images, type)
                                for (i in PhotoEditActivity.getPhotos(activity)!!.paths!!.size - 1 downTo 0) {
                                    val photoItem = PhotoEditActivity.getPhotoItems(activity)[i]
                                    if (photoItem.isChoose) {
                                        for (j in json.size - 1 downTo 0) {
                                            if (photoItem.path!!.equals(json[j])) {
                                                json.removeAt(j)
                                                PhotoEditActivity.getPhotos(activity)!!.paths!!.removeAt(i)
                                            }
                                        }
                                    }
                                }
                                PhotoEditActivity.getChildGroups(activity)[PhotoEditActivity.getChildIndex(activity)].images = gson.toJson(json)
                                // Because the child group sits inside the photo group's content,
                                // the whole child list is serialized again after its images
                                // change.
                                PhotoEditActivity.getPhotoGroup(activity).content = gson.toJson(PhotoEditActivity.getChildGroups(activity))
                            }
                        }
                    } else if (PhotoEditActivity.getEditMode(activity) == 2) {
                        if (PhotoEditActivity.getChildTwoGroups(activity).size > PhotoEditActivity.getGroupIndex(activity)) {
                            if (!PhotoEditActivity.getChildTwoGroups(activity)[PhotoEditActivity.getGroupIndex(activity)].images.isNullOrEmpty()) {
                                val type = object : TypeToken<List<String>>() {}.type
                                val gson = Gson()
                                // Mode 2 filters the images of the child-two entry at the group
                                // index, one level deeper than mode 1.
                                val json: MutableList<String> = gson.fromJson(PhotoEditActivity.getChildTwoGroups(activity)[PhotoEditActivity.getGroupIndex(activity)].images, type)
                                for (i in PhotoEditActivity.getPhotos(activity)!!.paths!!.size - 1 downTo 0) {
                                    val photoItem = PhotoEditActivity.getPhotoItems(activity)[i]
                                    if (photoItem.isChoose) {
                                        for (j in json.size - 1 downTo 0) {
                                            if (photoItem.path!!.equals(json[j])) {
                                                json.removeAt(j)
                                                PhotoEditActivity.getPhotos(activity)!!.paths!!.removeAt(i)
                                            }
                                        }
                                    }
                                }
                                // Writes back from the inside out: the entry's images, then the
                                // child-two list into its child group, then the child groups into
                                // the photo group.
                                PhotoEditActivity.getChildTwoGroups(activity)[PhotoEditActivity.getGroupIndex(activity)].images = gson.toJson(json)
                                PhotoEditActivity.getChildGroups(activity)[PhotoEditActivity.getChildIndex(activity)].content = gson.toJson(PhotoEditActivity.getChildTwoGroups(activity))
                                PhotoEditActivity.getPhotoGroup(activity).content = gson.toJson(PhotoEditActivity.getChildGroups(activity))
                            }
                        }
                    }
                    // The update sends the whole photo group for every mode, whether or not a
                    // branch above changed it.
                    activity.viewModel.update(PhotoEditActivity.getPhotoGroup(activity), "delete_iamge")
                    (activity.viewModel as RecognitionViewModel).result.observe(activity) {
                        if (it == "delete_iamge") {
                            ConfigStore.put("isrefresh", true)
                            // Unlike the whole-level deletions, a successful image deletion keeps
                            // the activity open: choose mode is left and the adapter redraws all
                            // items.
                            PhotoEditActivity.exitChooseMode(activity)
                            PhotoEditActivity.getAdapterOf(activity).notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
