package com.valtanix.ryausid.gydua

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.alsatro.dskakl.ProgressDialogFragment
import com.alsatro.dskakl.TextResultDialog
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.milavia.wyajs.RecognitionViewModel
import common.storage.core.ConfigStore
import common.data.core.PhotoGroup

/**
 * Handles button codes from the text result dialog for the page at this position; codes other than
 * 0, 1, 3, 7, 8, 9 and 10 are ignored.
 */
class PhotoActionListener(activity: PhotoIdentifyActivity, private val position: Int) :
    TextResultDialog.OnActionListener {
    private val activity: PhotoIdentifyActivity
    private val viewPager: ViewPager2
        private get() = activity.findViewById(R.id.imgs_viewpager)

    override fun onActionSelected(actionCode: Int) {
        if (actionCode == 0) { //返回
            activity.backClicked()
        } else if (actionCode == 1) {
            val ppres = activity.resultPhotoFor
            // Saving or returning is impossible before recognition has produced a photo, so the
            // tap is dropped.
            if (ppres == null) { //还没获取识别结果
                return
            }
            if (activity.loadingDialog == null) { //单例初始化一次
                activity.loadingDialog = ProgressDialogFragment(activity)
            }
            // Shown in both branches; edit mode dismisses it again right away because it saves
            // nothing here.
            activity.loadingDialog!!.showInBackStack(activity.supportFragmentManager)
            if (activity.isEditMode) {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog!!.dismiss()
                }
                ConfigStore.put("isrefresh", true)
                val intent = Intent()
                if (activity.photo != null) {
                    intent.putExtra("photos", activity.photo)
                } else {
                    intent.putExtra("photos", activity.resultPhotoFor)
                }
                // Result code 1009 carries the edited photo back to the caller, falling back to
                // the recognition result when no photo was passed in.
                activity.setResult(1009, intent)
                activity.finish()
            } else {
                // saveProgress counts the images copied so far; with 3 images it ends at 3.
                activity.saveProgress = 0
                val photoGroup = PhotoGroup()
                val time = System.currentTimeMillis()
                photoGroup.setEditMode(false) // 标记为新创建的图片
                photoGroup.setPhotoId(activity.resultPhotoFor!!.photoId)
                photoGroup.setTime(time)
                photoGroup.setStatus(0)
                photoGroup.setContentType(activity.contentType)
                val saveRemark = if (activity.remarkText != null) activity.remarkText!! else ""
                photoGroup.setRemark(saveRemark)

                //拆开photo，获取photo里包含的识别结果图片
                val list: MutableList<Any?> = ArrayList()
                for (i in activity.resultPhotoFor!!.images.indices) {
                    list.add(activity.resultPhotoFor!!.images[i])
                    activity.saveProgress = i + 1
                }
                photoGroup.setImagesJson(Gson().toJson(list)) //结果图
                // The observer is attached after save is requested and lives with the activity's
                // lifecycle; SaveCompleteObserver handles the completion.
                activity.viewModel.save(photoGroup, "save_insert")
                val viewModel =
                    activity.viewModel as RecognitionViewModel
                viewModel.saveLiveData().observe(activity, SaveCompleteObserver(this))
            }
        } else if (actionCode == 3) { //上一页
            viewPager.setCurrentItem(viewPager.currentItem - 1)
        } else if (actionCode == 7) {
            // Codes 7 through 10 all advance one page.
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
