/*
 * Base class for dialog fragments that a subclass configures by overriding hooks. onCreateView
 * inflates the layout from getLayoutId and, unless disabled, removes the title and reads the
 * display metrics. onStart then sizes the window to a fraction of the screen width taken from
 * getWidthPercent. onViewCreated passes the view to initView before storing it and playing the
 * enter animation. The show and dismiss helpers commit while allowing state loss, and dismiss and
 * showSafely share the dismissFailed flag under one lock; after state is saved, reflection finds
 * noteStateNotSaved and calls it, caching what it found for later calls.
 */
package com.alsatro.dskakl

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class BaseDialogFragment : DialogFragment(){

    /**
     * 弹窗最外层布局View
     */
    lateinit var mRootView: View

    /**
     * Set true when dismiss catches an exception, and by showSafely once it has committed an add;
     * while it is true, showSafely does not show. onDismiss resets it to false.
     */
    private var dismissFailed = false
    private var cache: HashMap<Any?, Any?>? = null

    /**
     * 定义系统[DisplayMetrics]对象，用于计算窗口占屏幕宽度比
     */
    private var displayMetrics: DisplayMetrics? = null

    /**
     * 定义Dialog对象的宽
     */
    private var windowWidth = 0


    /**
     * DialogFragment宽度占屏幕宽度的百分比 1.0f表示占满宽度
     */
    private var widthPercent = 1.0f

    /**
     * Monitor held by dismiss and showSafely, so their reads and writes of dismissFailed do not
     * interleave.
     */
    private val lock = Any()


    /**
     * Simple class names at which the superclass walk in forceNoteStateNotSaved stops.
     */
    private val activityClassNames = arrayOf(
        "Activity",
        "FragmentActivity"
    )


    /**
     * Goes through dismissAllowingStateLoss, and any exception is caught and recorded in
     * dismissFailed instead of being thrown to the caller.
     */
    override fun dismiss() {
        synchronized(lock) {
            dismissFailed = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //要先让其支持wrap_content，在拿到系统的DisplayMetrics对象即可
        //调用下列代码即可
        val dialog = dialog
        // The title feature must be requested before the dialog content is set, so this happens
        // here and not in onStart. When disabled, or when there is no dialog, displayMetrics stays
        // null, so getWidthPercent must then return 0 for onStart to avoid dereferencing it.
        if (!isDisplayMetricsDisabled() && dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            displayMetrics = activity!!.resources.displayMetrics
        }
        // A layout id of 0 is rejected before inflating. The view is inflated with attachToRoot
        // false, so it is not attached to the container here.
        if (getLayoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the superclass has saved state, so the fragment manager is marked as not
        // saved again.
        forceNoteStateNotSaved()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                //设置背景
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                //得到DialogFragment宽度占屏幕的百分比
                widthPercent = getWidthPercent()
                //计算DialogFragment的宽度,取系统宽度*百分比
                windowWidth = if (widthPercent == 0f) ViewGroup.LayoutParams.WRAP_CONTENT else (displayMetrics!!.widthPixels * widthPercent).toInt()
                //设置窗口宽度
                val wlp = window.attributes
                // Recomputed on every onStart. Example: a 1080-pixel-wide screen with
                // getWidthPercent returning 0.8 gives 864 pixels, while 0 gives WRAP_CONTENT (-2).
                wlp.width = windowWidth
                // Assigning the attributes back is what makes the window apply the new width.
                window.attributes = wlp
            }
        }
    }

    /**
     * 最后再调用初始化
     *
     * @param view               参数view
     * @param savedInstanceState 参数savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        // mRootView is assigned only after initView returns, so initView must use its view
        // parameter rather than mRootView.
        mRootView = view
        // The animation is loaded with the activity as context and plays on the root view each
        // time a view is created.
        if (getEnterAnimation() != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, getEnterAnimation()))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached lookups tied to the destroyed view are dropped here, so a new view does not reuse
        // them.
        clearFindViewByIdCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Back or an outside tap dismisses without dismiss(); the dialog can be shown again.
        dismissFailed = false
    }

    /**
     * 需返回此fragment的布局文件
     * @return 布局文件
     */
    abstract fun getLayoutId(): Int

    /**
     * 需要得到的控件实例，和其他要做的事，e.g. 设置控件属性
     *
     * @param view               view
     * @param savedInstanceState 参数savedInstanceState
     */
    open fun initView(view: View, savedInstanceState: Bundle?) {}

    /**
     * 弹窗被调起时的UI动画
     * @return 动画文件 e.g. R.anim.abc_fade_in
     */
    open fun getEnterAnimation(): Int = 0


    open fun clearFindViewByIdCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    /**
     * @return 宽度占屏幕宽度的百分比，0表示wrap_content
     */
    open fun getWidthPercent(): Float = 1.0f

    /**
     * @return true：不去掉标题栏，也不获取DisplayMetrics
     */
    open fun isDisplayMetricsDisabled(): Boolean = false

    /**
     * 安全地显示DialogFragment
     *
     * @param manager fragmentManager
     */
    fun showSafely(manager: FragmentManager) {
        isCancelable = isCancelable
        synchronized(lock) {
             // First removes this fragment synchronously, so isAdded reflects that removal when it
             // is checked below.
             manager.beginTransaction()
                .remove(this).commitNowAllowingStateLoss()
            // The add happens only while dismissFailed is false, and the flag is set to true once
            // the add is committed. A second call before onDismiss resets the flag therefore does
            // nothing.
            if (!dismissFailed) {
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.add(this, "BaseDialogFragment")
                        transaction.commitAllowingStateLoss()
                        dismissFailed = true
                    }
                } catch (e: Exception) {
                    // If the commit throws, the flag is cleared so that a later call can try
                    // again.
                    dismissFailed = false
                }
            }
        }
    }

    fun showInBackStack(fragmentManager: FragmentManager) {
        // A dismiss still pending would otherwise leave isAdded true and skip this show.
        fragmentManager.executePendingTransactions()
        // Any fragment found under this fragment's tag is removed in the same back-stack
        // transaction that show commits.
        val transaction = fragmentManager.beginTransaction()
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (null != fragment) {
            transaction.remove(fragment)
        }
        transaction.addToBackStack(null)
        if (!isAdded) show(transaction, "BaseDialogFragment")
    }

    /**
     * @param manager fragmentManager
     * @param tag     tag
     */
    fun showWithTag(manager: FragmentManager, tag: String?) {
        // Sets the private DialogFragment fields mDismissed to false and mShownByMe to true, which
        // is the state show sets, because this method commits its own transaction instead of
        // calling show. If a field is missing, the error is only printed.
        try {
            val df = DialogFragment::class.java
            val declaredField = df.getDeclaredField("mDismissed")
            declaredField.isAccessible = true
            declaredField[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val df = DialogFragment::class.java
            val declaredField = df.getDeclaredField("mShownByMe")
            declaredField.isAccessible = true
            declaredField[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val transaction = manager.beginTransaction()
        val fragment = manager.findFragmentByTag(tag)
        // An existing fragment under the tag is made visible instead, so this fragment is not
        // added a second time under the same tag.
        if (null != fragment) {
            transaction.show(fragment)
        } else {
            //事务添加fragment
            transaction.add(this, tag)
        }
        transaction.commitAllowingStateLoss()
    }


    /**
     * Cached by forceNoteStateNotSaved. Both must be non-null for the cached path to be taken.
     */
    private  var fragmentsHolder: Any? = null
    private  var noteStateNotSavedMethod: Method? = null

    /**
     * 通过反射调用 noteStateNotSaved，解除状态保存后的锁定
     */
    open fun forceNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < 11) return
        try { // 没有方法句柄，则开始反射
            if (null == noteStateNotSavedMethod || null == fragmentsHolder) {
                // Walks up from the runtime class to the first superclass whose simple name is
                // Activity or FragmentActivity. mFragments is then looked up on that class and
                // read from this instance.
                var activityClass: Class<*> = this.javaClass
                val superclass = activityClass.superclass
                while (superclass != null) {
                    activityClass = activityClass.superclass
                    if (activityClassNames[0] == activityClass!!.simpleName || activityClassNames[1] == activityClass.simpleName) {
                        break
                    }
                }
                val fragmentsField = findDeclaredField(activityClass!!, "mFragments")
                if (null != fragmentsField) {
                    fragmentsHolder = fragmentsField[this]
                    noteStateNotSavedMethod = if (null != fragmentsHolder) {
                        findDeclaredMethod(fragmentsHolder!!, "noteStateNotSaved")
                    } else {
                        null
                    }
                    if (null != noteStateNotSavedMethod) {
                        noteStateNotSavedMethod!!.invoke(fragmentsHolder)
                    }
                }
            } else { //有方法句柄，直接执行
                // Cached path. On either path, any exception is swallowed.
                noteStateNotSavedMethod!!.invoke(fragmentsHolder)
            }
        } catch (e: Exception) {
        }
    }

    @Throws(NoSuchFieldException::class)
    open fun findDeclaredField(cls: Class<*>, fieldName: String): Field? {
        try {
            val field = cls.getDeclaredField(fieldName)
            field.isAccessible = true
            return field
        } finally {
            cls.superclass
        }
    }

    /**
     * Tries obj's class, then each superclass below Object, for a declared method with the given
     * name and parameter types, and returns null once Object is reached. Example: with no
     * parameter types, only a method that takes no arguments matches.
     */
    open fun findDeclaredMethod(
        obj: Any,
        methodName: String,
        vararg parameterTypes: Class<*>?
    ): Method? {
        var cls: Class<*> = obj.javaClass
        while (cls != Any::class.java) {
            try {
                return cls.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: Exception) {
                cls = cls.superclass!!
            }
        }
        return null
    }
}
