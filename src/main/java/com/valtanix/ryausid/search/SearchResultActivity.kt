/*
 * Runs a keyword search over stored PhotoGroup records and lets the user share, delete, rename or
 * open the matches. performSearch observes viewModel.photoGroups, keeps the raw top-level list in
 * tagDatas, and flattens up to two levels of JSON-encoded folder content into datas, marking each
 * match with level 0, 1 or 2. Every action works on datas by adapter position. For level 1 and 2
 * rows, it finds the owning top-level record in tagDatas by matching getTime, edits the decoded
 * JSON, writes it back and sends that top-level record to viewModel.update. Before each store
 * call, viewModel.result is replaced with a new MutableLiveData and observed, and the observer
 * reacts to the tag strings passed to the store.
 */
package com.valtanix.ryausid.search

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.milavia.wyajs.RecognitionViewModel
import com.database.entity.PhotoGroup
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import com.valtanix.ryausid.imageconvert.PhotoEditActivity
import com.tfhjd.aslzkx.Photo
import com.google.gson.Gson
import app.share.util.file.ShareUtil
import androidx.lifecycle.MutableLiveData
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import common.util.kit.StatusBarUtil
import app.common.util.ConfigStore.put
import app.common.util.ToastUtil
import app.export.dialog.DelayedTask
import app.export.dialog.InputDialog
import com.jusas.qpwla.DocumentAdapter
import kotlinx.android.synthetic.main.dd_m_activity_search_result.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Also acts as the refresh listener for sry_content, so pull-to-refresh reruns the search through
 * onRefresh.
 */
class SearchResultActivity : BaseVmActivity<RecognitionViewModel>(), OnRefreshListener {
  /**
   * Filled from the "keyword" intent extra and used as the default query of performSearch. A query
   * typed into the search field is not stored here, so onResume and pull-to-refresh search this
   * value again.
   */
  private var keyword: String? = null
  /**
   * Created on first use by showActionSheet and reused; dismissed by the delete and result
   * observers.
   */
  private var actionSheet: ProgressDialogFragment? = null
  private var deleteDialog: DelayedTask? = null
  private var renameDialog: InputDialog? = null
  /**
   * Built lazily so it can take this activity as its argument.
   */
  private val adapter: DocumentAdapter by lazy { DocumentAdapter(this) }
  /**
   * Flattened search matches shown by the adapter; row positions from adapter callbacks index
   * straight into this list, and each search result replaces it.
   */
  private var datas: MutableList<PhotoGroup> = mutableListOf()
  /**
   * Unflattened top-level records from the last result; level 1 and 2 rows are located inside
   * these records by their getTime value.
   */
  private var tagDatas: List<PhotoGroup> = mutableListOf()
  /**
   * Reruns the search on every return to the screen, so edits made in other screens show up.
   */
  override fun onResume() {
    super.onResume()
    performSearch()
  }

  override fun initView(savedInstanceState: Bundle?) {
    put("isFirst2", true)
    intent?.apply {
      keyword = getStringExtra("keyword")
    }
    sry_content.setEnableLoadMore(true)
    sry_content.setOnRefreshListener(this)
    StatusBarUtil.setTitleBarPadding(this, ly_search)
    iv_back.setOnClickListener {
      finish()
    }

    tv_cancle.setOnClickListener {
      finish()
    }

    // Leaves selection mode by hiding both action bars and clearing every selection.
    tv_cancel.setOnClickListener {
      ly_top_file.visibility = GONE
      ly_buttom_action.visibility = GONE
      adapter.selectAll(false)
    }

    // Selects every row, then counts selected non-folder rows; rename is hidden only when that
    // count is above one, and the action bars are not changed here.
    tv_all_selector.setOnClickListener {
      adapter.selectAll(true)
      var isrename = 0
      datas.forEachIndexed { index, photoGroup ->
        photoGroup.run {
          if (photoGroup.isSelected() && !photoGroup.isFolder()) {
            isrename++
          }
        }
      }
      if (isrename > 1) {
        tv_rename.visibility = View.GONE

      }

    }

    // Only the IME search action is consumed; the trimmed text is searched, and blank input shows
    // a toast instead.
    et_search_content.setOnEditorActionListener { v, actionId, _ -> // 在监听器中处理搜索事件
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        // 处理软件盘搜索事件
        if (v.text.toString().trim().isNotEmpty()) {
          performSearch(v.text.toString().trim())
        } else {
          ToastUtil.show("搜索内容不能为空")
        }

        true // 返回 true 表示事件已消耗

      } else {
        false
      }
    }

    // Each selected row stores its image paths as a JSON string array. Two selected rows holding
    // ["a","b"] and ["c"] give three files. Rows with no image data add nothing, and sharing is
    // invoked even when the list is empty.
    tv_share.setOnClickListener {
      val shareImages = mutableListOf<File>()
      if (datas.isNotEmpty()) {
        for (i in datas.indices) {
          if (datas[i].isSelected()) {
            val content = datas[i].getImages()
            if (!content.isNullOrEmpty()) {
              val listType = StringListTypeToken().type
              val imagePaths = Gson().fromJson<List<String>>(datas[i].getImages(), listType)
              for (j in imagePaths.indices) {
                shareImages.add(File(imagePaths[j]))
              }
            }
          }
        }
      }

      ShareUtil.shareFiles(this@SearchResultActivity, shareImages)
      adapter.selectAll(false)
      ly_buttom_action.visibility = GONE
      ly_top_file.visibility = GONE
    }

    // The dialog is built once, but its confirm listener is replaced on every click.
    tv_delete.setOnClickListener {
      if (deleteDialog == null) {
        deleteDialog = DelayedTask(
          this@SearchResultActivity, "温馨提示", "确定删除该文件吗？",
          true
        )
      }
      deleteDialog!!.setOnConfirmListener(object : DelayedTask.OnConfirmListener {
        override fun onConfirm() {
          // Walks datas from the end, so removeAt(i) never shifts rows not yet visited. With rows
          // 1 and 3 selected, 3 is removed first and 1 is still at index 1.
          if (datas.size > 0) {
            showActionSheet()
            var sent = false // whether any delete or update was handed to the store
            for (i in datas.size - 1 downTo 0) {
              if (datas[i].isSelected()) {
                val content = datas[i].getImages()
                // Rows with no image data are skipped and stay in the list.
                if (content.isNullOrEmpty()) continue
                else {
                  if (i == datas.size - 1) {
                    showActionSheet()
                  }
                  // A new LiveData is assigned and observed for each deleted row. A delete or
                  // update tag stores the refresh flag and redraws the list. Any non-null value
                  // hides both bars and the progress sheet.
                  viewModel.result = MutableLiveData()
                  viewModel.result.observe(this@SearchResultActivity, {
                    if (it != null) {
                      if (it == "search_deleta_fifle" || it == "search_udapte_fifle") {
                        put("isrefresh", true)
                        adapter.notifyDataSetChanged()
                      }
                      ly_top_file.visibility = GONE
                      ly_buttom_action.visibility = GONE
                      actionSheet?.dismiss()
                    }

                  })
                  // A level 0 row is itself a stored record, so it is deleted directly and removed
                  // from the list.
                  if (datas[i].getLevel() == 0) {
                    viewModel.delete(datas[i], "search_deleta_fifle")
                    sent = true
                    datas.removeAt(i)
                  } else if (datas[i].getLevel() == 1) {
                    val ggson = Gson()
                    val listType2object = FileItemNestedToken().type
                    var isfund = false
                    for (j in tagDatas.indices) {
                      if (tagDatas[j].isFolder()) {
                        val cc = tagDatas[j].getContent()
                        if (cc.isNullOrEmpty()) continue
                        val childDatas = ggson.fromJson<MutableList<PhotoGroup>>(
                          tagDatas[j].getContent(), listType2object
                        )
                        if (childDatas.size > 0) {
                          for (d in childDatas.size - 1 downTo 0) {
                            Log.v("测试", "childDatas : ${childDatas.size}  d :${d}-----datas:${datas.size}  i${i}")
                            if (childDatas[d].getTime() == datas[i].getTime()) {
                              isfund = true
                              childDatas.removeAt(d)
                              tagDatas[j].setContent(ggson.toJson(childDatas))
                              viewModel.update(tagDatas[j], "search_udapte_fifle")
                              sent = true
                              break

                            }
                          }
                        }
                      }
                    }
                    if (isfund) {
                      datas.removeAt(i)
                    }

                  } else if (datas[i].getLevel() == 2) {
                    val ggson = Gson()
                    val listType2object = FileItemNestedTwoToken().type
                    var isfund = false
                    for (j in tagDatas.indices) {

                      if (tagDatas[j].isFolder()) {
                        val cc = tagDatas[j].getContent()
                        if (cc.isNullOrEmpty()) continue
                        val childDatas = ggson.fromJson<MutableList<PhotoGroup>>(
                          tagDatas[j].getContent(), listType2object
                        )
                        if (childDatas.size > 0) {
                          // return@out skips to the next child, like continue; break below leaves
                          // only the grandchild loop, so later child folders are still scanned.
                          childDatas.forEachIndexed out@{ childdex, childData ->
                            if (childData.isFolder()) {
                              val childDataContent = childData.getContent()
                              if (childDataContent.isNullOrEmpty()) return@out
                              val childDatasSecond = ggson.fromJson<MutableList<PhotoGroup>>(
                                childData.getContent(), listType2object
                              )
                              for (k in childDatasSecond.size - 1 downTo 0) {
                                if (childDatasSecond[k].getTime() == datas[i].getTime()) {
                                  isfund = true
                                  childDatasSecond.removeAt(k)
                                  childDatas[childdex].setContent(ggson.toJson(childDatasSecond))
                                  tagDatas[j].setContent(ggson.toJson(childDatas))
                                  viewModel.update(tagDatas[j], "search_udapte_fifle")
                                  sent = true

                                  break
                                }
                              }
                            }

                          }
                        }
                      }
                    }
                    if (isfund) {
                      datas.removeAt(i)
                    }
                  }
                }
              }
            }
            // With nothing handed to the store no result comes back, so the progress sheet closes here.
            if (!sent) actionSheet?.dismiss()
          }
        }
      })

      // Title and text are set again after show on the shared dialog instance.
      deleteDialog!!.show()
      deleteDialog!!.setContent("确定删除该文件吗？")
      deleteDialog!!.setTitle("温馨提示")

    }
    // Opens the rename dialog for each selected row with images. With several such rows, each call
    // rebinds the same dialog, so the listener left in place belongs to the last one.
    tv_rename.setOnClickListener {
      if (datas.size > 0) {
        for (i in 0..<datas.size) {
          if (datas[i].isSelected()) {
            val content = datas[i].getImages()
            if (content.isNullOrEmpty()) continue
            else {
              showRenameDialog(i, "renmae_search_fifle")
            }
          }

        }
      }
    }
    // The inflated empty view is shown by the adapter whenever datas is empty.
    rv_document.adapter = adapter
    val emptyView = LayoutInflater.from(this)
      .inflate(
        R.layout.duod_layout_empty, null
      )
    adapter.setEmptyView(emptyView)
    // Toggles the tapped row and counts selected non-folder rows. A count of 0 hides both bars, 1
    // shows them with rename, and 2 or more shows them without rename.
    adapter.setOnItemChildClickListener { _, view, position ->
      if (view.id == R.id.iv_select) {
        adapter.selectAt(position)
        var isrename = 0
        datas.forEachIndexed { index, photoGroup ->
          photoGroup.run {
            if (photoGroup.isSelected() && !photoGroup.isFolder()) {
              isrename++
            }
          }
        }
        tv_rename.visibility = if (isrename >= 2) View.GONE else View.VISIBLE
        ly_buttom_action.apply {
          visibility = if (isrename == 0) {
            GONE
          } else {
            VISIBLE
          }
        }
        ly_top_file.apply {
          visibility = if (isrename == 0) {
            GONE
          } else {
            VISIBLE
          }
        }
      }
    }
    // Type codes 3, 4 and 6 open FilePreviewActivity with level 0. All others open
    // PhotoEditActivity with the id of the stored top-level record.
    adapter.setOnItemClickListener { madapter, _, position ->
      if (datas[position].getType() != 3 && datas[position].getType() != 4 && datas[position].getType() != 6) {
        val content = datas[position].getImages()
        if (!content.isNullOrEmpty()) {
          // Stays 0 when no owning top-level record is found for a level 1 or 2 row.
          var groupId = 0L
          val imagePaths = mutableListOf<String>()
          // A level 0 row carries its own id, while nested rows take the id of the top-level
          // folder whose decoded children contain the same getTime.
          if (datas[position].getLevel() == 0) {
            groupId = datas[position].getId()!!
          } else if (datas[position].getLevel() == 1) {
            val ggson = Gson()
            val listType2object = FileItemListThreeToken().type
            for (j in tagDatas.indices) {
              if (tagDatas[j].isFolder()) {
                val cc = tagDatas[j].getContent()
                if (cc.isNullOrEmpty()) continue
                val childDatas = ggson.fromJson<List<PhotoGroup>>(
                  tagDatas[j].getContent(), listType2object
                )
                if (childDatas.size > 0) {
                  for (d in childDatas.size - 1 downTo 0) {
                    if (childDatas[d].getTime() == datas[position].getTime()) {
                      groupId = tagDatas[j].getId()!!
                      break
                    }
                  }
                }
              }
            }
          } else if (datas[position].getLevel() == 2) {
            val ggson = Gson()
            val listType2object = FileItemListToken().type
            for (j in tagDatas.indices) {

              if (tagDatas[j].isFolder()) {
                val cc = tagDatas[j].getContent()
                if (cc.isNullOrEmpty()) continue
                val childDatas = ggson.fromJson<MutableList<PhotoGroup>>(
                  tagDatas[j].getContent(), listType2object
                )
                if (childDatas.size > 0) {
                  // break leaves only the grandchild loop, so the scan goes on and a later folder
                  // with the same getTime would replace groupId.
                  childDatas.forEachIndexed out@{ childdex, childData ->
                    if (childData.isFolder()) {
                      val childDataContent = childData.getContent()
                      if (childDataContent.isNullOrEmpty()) return@out
                      val childDatasSecond = ggson.fromJson<MutableList<PhotoGroup>>(
                        childData.getContent(), listType2object
                      )
                      for (k in childDatasSecond.size - 1 downTo 0) {
                        if (childDatasSecond[k].getTime() == datas[position].getTime()) {
                          groupId = tagDatas[j].getId()!!
                          break
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          // Image data is a JSON array of file paths, copied into the list handed to Photo.
          val listType = StringListToken().type
          val _imagePaths = Gson().fromJson<List<String>>(datas[position].getImages(), listType)
          _imagePaths.forEach {
            imagePaths.add(it)
          }
          // The type code is turned into its display label by getType.
          var photo = Photo(
            imagePaths,
            getType(datas[position].getType()),
            datas[position].getTitle(),
            datas[position].getSubtitle(),
            datas[position].getLevel(),
            datas[position].getTime()
          )
          startActivity(
            Intent(this@SearchResultActivity, PhotoEditActivity::class.java).putExtra(
              "id",
              groupId
            ).putExtra("photos", photo)
          )
        }


      } else {
        val content = datas[position].getImages()
        if (!content.isNullOrEmpty()) {

          val imagePaths = mutableListOf<String>()

          val listType = StringListTwoToken().type
          val _imagePaths = Gson().fromJson<List<String>>(datas[position].getImages(), listType)
          _imagePaths.forEach {
            imagePaths.add(it)
          }
          val photo = Photo(
            imagePaths,
            getType(datas[position].getType()),
            datas[position].getTitle(),
            datas[position].getSubtitle(),
            0,
            datas[position].getTime()
          )

          startActivity(
            Intent(
              this@SearchResultActivity,
              FilePreviewActivity::class.java
            ).putExtra("photos", photo)
          )
        }


      }
      // After any row tap, selection mode is cleared and both bars hidden.
      adapter.selectAll(false)
      ly_buttom_action.visibility = GONE
      ly_top_file.visibility = GONE
    }
  }

  override fun initData() {

  }

  @SuppressLint("SuspiciousIndentation")
  override fun initListener() {

  }

  /**
   * Creates the progress fragment on first use and shows it again through the fragment manager on
   * later calls.
   */
  fun showActionSheet() {
    if (actionSheet == null) {
      actionSheet = ProgressDialogFragment(this, 1)
    }
    actionSheet!!.showInBackStack(supportFragmentManager)
  }

  override fun getLayoutId(): Int {
    return R.layout.dd_m_activity_search_result
  }

  /**
   * The dialog is built once, prefilled with the title of the first row it was opened for.
   * updateContent after show puts in the title of the current row. position indexes datas as it
   * was when the dialog opened.
   */
  fun showRenameDialog(position: Int, tag: String) {

    if (renameDialog == null) {
      renameDialog = InputDialog(this, "重命名", content = datas[position].getTitle())
    }
    renameDialog!!.setOnInputListener(object : InputDialog.OnInputListener {
      override fun onInput(content: String) {
        // Only the rename tag from the rename button leaves selection mode.
        if (tag == "renmae_search_fifle") {
          ly_top_file.visibility = GONE
          ly_buttom_action.visibility = GONE

          adapter.selectAll(false)
        }
        // Holds the stored record to update. It stays null when a nested row is not found, and
        // then nothing is sent.
        var photgp: PhotoGroup? = null
        // A level 0 row is renamed in place and sent as is.
        if (datas[position].getLevel() == 0) {
          datas[position].setTitle(content)
          datas[position].setUpdateTime(System.currentTimeMillis())
          photgp = datas[position]
        } else if (datas[position].getLevel() == 1) {
          val ggson = Gson()
          val listType2object = FileItemRenameToken().type
          for (j in tagDatas.indices) {
            if (tagDatas[j].isFolder()) {
              val cc = tagDatas[j].getContent()
              if (cc.isNullOrEmpty()) continue
              val childDatas = ggson.fromJson<List<PhotoGroup>>(
                tagDatas[j].getContent(), listType2object
              )
              if (childDatas.size > 0) {
                for (d in childDatas.size - 1 downTo 0) {
                  if (childDatas[d].getTime() == datas[position].getTime()) {
                    childDatas[d].setTitle(content)
                    childDatas[d].setUpdateTime(System.currentTimeMillis())
                    tagDatas[j].setContent(ggson.toJson(childDatas))
                    photgp = tagDatas[j]
                    break
                  }
                }
              }
            }
          }


        } else if (datas[position].getLevel() == 2) {
          val ggson = Gson()
          val listType2object = FileItemRenameTwoToken().type
          for (j in tagDatas.indices) {

            if (tagDatas[j].isFolder()) {
              val cc = tagDatas[j].getContent()
              if (cc.isNullOrEmpty()) continue
              val childDatas = ggson.fromJson<List<PhotoGroup>>(
                tagDatas[j].getContent(), listType2object
              )
              if (childDatas.size > 0) {
                for (k in childDatas.indices) {
                  if (childDatas[k].isFolder()) {
                    val childDataContent = childDatas[k].getContent()
                    if (childDataContent.isNullOrEmpty()) continue
                    val childDatasSecond = ggson.fromJson<List<PhotoGroup>>(
                      childDatas[k].getContent(), listType2object
                    )
                    for (m in childDatasSecond.size - 1 downTo 0) {
                      if (childDatasSecond[m].getTime() == datas[position].getTime()) {
                        childDatasSecond[m].setTitle(content)
                        childDatasSecond[m].setUpdateTime(System.currentTimeMillis())
                        childDatas[k].setContent(ggson.toJson(childDatasSecond))
                        tagDatas[j].setContent(ggson.toJson(childDatas))
                        photgp = tagDatas[j]
                        break
                      }
                    }
                  }
                }
              }

            }
          }
        }
        photgp?.apply {
          viewModel.result = MutableLiveData()
          viewModel.result.observe(this@SearchResultActivity, {
            // By operator precedence this is true only when the result equals the rename tag, so
            // any other value is ignored.
            if (it != null && it == "renmae_search_fifle" || it == "renmae_search_fifle") {
              put("isrefresh", true)
              // Re-running the search rebuilds datas from the updated store data.
              performSearch()
              adapter.notifyItemChanged(position)
            }
          })
          viewModel.update(this, tag)
        }
      }
    })

    renameDialog!!.show()
    renameDialog!!.updateContent(
      "重命名",
      content = datas[position].getTitle()
    )
  }

  /**
   * Reruns the keyword search and ends the refresh animation at once, without waiting for results,
   * then leaves selection mode.
   */
  override fun onRefresh(refreshLayout: RefreshLayout) {
    performSearch()
    sry_content.finishRefresh()
    ly_buttom_action.visibility = View.GONE
    ly_top_file.visibility = View.GONE
  }

  /**
   * Resolves the view model through Koin.
   */
  override fun createViewModel(): RecognitionViewModel {
    return getViewModel<RecognitionViewModel>()
  }


  /**
   * Does nothing for a null or empty query. Old observers are removed before observing again, so
   * only one observer, holding the latest query, rebuilds the list.
   */
  fun performSearch(query: String? = keyword) {
    if (!query.isNullOrEmpty()) {
      viewModel.refresh()
      viewModel.photoGroups.removeObservers(this)
      viewModel.photoGroups.observe(this, { photoGroups ->
        // 处理搜索结果
        if (photoGroups != null) {
          tagDatas = photoGroups
          // A new list is built on every emission, so rows from an earlier search never carry
          // over.
          datas = mutableListOf()

          if (photoGroups.size > 0) {
            val ggson = Gson()
            val listType2object = FileItemListLoadToken().type
            for (j in photoGroups.indices) {
              // Non-matching non-folders also take the else branch and have their content decoded
              // when it is not empty. For query "ab", a top-level file "ab1" is added as level 0.
              if (!photoGroups[j].isFolder() && photoGroups[j].getTitle().contains(query)) {
                datas.add(photoGroups[j])
              } else {
                val cc = photoGroups[j].getContent()

                if (cc.isNullOrEmpty()) continue
                val childDatas = ggson.fromJson<MutableList<PhotoGroup>>(
                  photoGroups[j].getContent(), listType2object
                )

                for (k in childDatas.indices) {
                  if (!childDatas[k].isFolder() && childDatas[k].getTitle().contains(query)) {
                    // level is set on the decoded copy to record its depth. A child "xab" inside a
                    // folder becomes level 1.
                    datas.add(childDatas[k].apply { level = 1 })
                  } else {
                    val cc2 = childDatas[k].getContent()

                    if (cc2.isNullOrEmpty()) continue
                    val childDatas2 = ggson.fromJson<MutableList<PhotoGroup>>(
                      childDatas[k].getContent(), listType2object
                    )
                    for (L in childDatas2.indices) {
                      // At the third level every title match is added as level 2, folder or not; a
                      // grandchild "ab" in a child folder qualifies.
                      if (childDatas2[L].getTitle().contains(query)) {
                        datas.add(childDatas2[L].apply { level = 2 })
                      }
                    }
                  }


                }
              }

            }
            // Ends the refresh animation only when the result has at least one record.
            sry_content.finishRefresh()
          }
          // Called even when nothing matched, so the empty view replaces old results.
          adapter.setNewData(datas)

        }

      })
    }
  }

  /**
   * 获取图片类型
   * @param it 类型编号
   * @return String
   */
  private fun getType(it: Int): String {
    // Maps a stored type code to its display label; any code outside 1 to 10 falls to the default
    // label.
    return when (it) {
      1 -> "证件扫描"
      2 -> "文字识别"
      3 -> "红酒识别"
      4 -> "添加水印"
      5 -> "格式转换"
      6 -> "拍照翻译"
      7 -> "营业执照核验"
      8 -> "地标识别"
      9 -> "车型识别"
      10 -> "印章识别"
      else -> "文件扫描"
    }
  }
}
