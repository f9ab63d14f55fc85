/*
 * Maps action codes from a text result dialog onto a photo identification activity: going back,
 * paging the image pager, or saving the recognition result. Saving reads and writes state held on
 * the activity, such as result photos, the loading dialog, save progress, remark and content type.
 * In edit mode the photos go back to the caller and the activity finishes. Otherwise a new
 * PhotoGroup is inserted through the activity's view model, and an observer holding this listener
 * watches for completion.
 */
package com.valtanix.ryausid.gydua

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.alsatro.dskakl.ProgressDialogFragment
import com.alsatro.dskakl.TextResultDialog
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.milavia.wyajs.RecognitionViewModel
import app.common.util.ConfigStore
import com.database.entity.PhotoGroup

/**
 * Handles button codes from the text result dialog for the page at this position; codes other than
 * 0, 1, 3, 4, 7, 8, 9 and 10 are ignored.
 */
class PhotoActionListener(activity: PhotoIdentifyActivity, private val position: Int) :
    TextResultDialog.OnActionListener {
    /**
     * Assigned only in the init block, since the constructor parameter is not itself a property.
     */
    val activity: PhotoIdentifyActivity
    private val viewPager: ViewPager2
        /**
         * Looked up from the activity's views on every access instead of being stored.
         */
        private get() = activity.findViewById(R.id.imgs_viewpager)

    override fun onActionSelected(actionCode: Int) {
        if (actionCode == 0) { //返回
            activity.backClicked()
        } else if (actionCode == 1) {
            // A null result means there is nothing to save yet, so code 1 is ignored without
            // showing the dialog.
            val ppres = activity.resultPhotoFor
            if (ppres == null) { //还没获取识别结果
                return
            }
            // The dialog is stored on the activity, so later presses reuse the same instance.
            if (activity.loadingDialog == null) { //单例初始化一次
                activity.loadingDialog = ProgressDialogFragment(activity)
            }
            activity.loadingDialog!!.showInBackStack(activity.supportFragmentManager)
            if (activity.isEditMode) {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog!!.dismiss()
                }
                ConfigStore.put("isrefresh", true)
                val intent = Intent()
                // The caller receives the photos extra with result code 1009, and marketPhoto
                // takes priority over resultPhotoFor when it is set.
                if (activity.marketPhoto != null) {
                    intent.putExtra("photos", activity.marketPhoto)
                } else {
                    intent.putExtra("photos", activity.resultPhotoFor)
                }
                activity.setResult(1009, intent)
                activity.finish()
            } else {
                activity.saveProgress = 0
                val photoGroup = PhotoGroup()
                val time = System.currentTimeMillis()
                photoGroup.setSelected(false) // 标记为新创建的图片
                // The id always comes from resultPhotoFor, while the title and paths come from
                // marketPhoto when it is non-null.
                photoGroup.setId(activity.resultPhotoFor!!.id)
                photoGroup.setTitle((activity.marketPhoto ?: activity.resultPhotoFor)!!.title)
                photoGroup.setTime(time)
                photoGroup.setStatus(0)
                photoGroup.setContentType(activity.contentType)
                // A missing remark is saved as an empty card type.
                val saveRemark = if (activity.remarkText != null) activity.remarkText!! else ""
                photoGroup.setCardType(saveRemark)

                //拆开photo，获取photo里包含的识别结果图片
                val list: MutableList<Any?> = ArrayList()
                // Paths are collected and stored as a JSON array; saveProgress ends equal to the
                // path count, for example 3 for three paths.
                for (i in (activity.marketPhoto ?: activity.resultPhotoFor)!!.paths.indices) {
                    list.add((activity.marketPhoto ?: activity.resultPhotoFor)!!.paths[i])
                    activity.saveProgress = i + 1
                }
                photoGroup.setImages(Gson().toJson(list)) //结果图
                activity.viewModel.insert(photoGroup, "save_insert")
                val viewModel =
                    activity.viewModel as RecognitionViewModel
                // Completion is reported through the view model's observable result, tied to the
                // activity's lifecycle, not by insert itself.
                viewModel.result.observe(activity, SaveCompleteObserver(this))
            }
        } else if (actionCode == 3) { //上一页
            // Moves back one page from the pager's current item.
            viewPager.setCurrentItem(viewPager.currentItem - 1)
        } else if (actionCode == 4 || actionCode == 7) {
            // Codes 4 and 7 through 10 all advance one page.
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        } else if (actionCode == 8) {
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        } else if (actionCode == 9) {
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        } else if (actionCode == 10) {
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
    }

    init {
        this.activity = activity
    }
}
