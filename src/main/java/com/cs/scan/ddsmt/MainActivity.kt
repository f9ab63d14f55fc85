/*
 * Hosts three fragments in fl_content under the tags tab0 to tab2; a tab click shows its fragment,
 * hides the other two and marks only that tab selected.
 */
package com.cs.scan.ddsmt

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.valtanix.ryausid.imageconvert.HomeFragment
import com.valtanix.ryausid.search.DocumentListFragment
import com.valtanix.ryausid.search.SettingsFragment

/** The launcher: three tabs hosting the home, documents and settings fragments. */
class MainActivity : AppCompatActivity() {
    /**
     * Lazy, so the views are looked up only after setContentView.
     */
    private val tabs by lazy { listOf(R.id.tab_home, R.id.tab_documents, R.id.tab_settings).map { findViewById<View>(it) } }
    private lateinit var fragments: List<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        fragments = listOf(HomeFragment(), DocumentListFragment(), SettingsFragment())
            .mapIndexed { i, f -> supportFragmentManager.findFragmentByTag("tab$i") ?: f }
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f -> if (!f.isAdded) transaction.add(R.id.fl_content, f, "tab$i") }
        // commitNow finishes the adds before select(0) queues its show and hide.
        transaction.commitNow()
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        select(0)
    }

    private fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f -> if (i == index) transaction.show(f) else transaction.hide(f) }
        transaction.commit()
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }
}
