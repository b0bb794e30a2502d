/*
 * Builds its layout in code: a container for the current tab's fragment above a row of equal-width
 * labels, one per entry in tabs. Each entry pairs a label resource with a fragment factory.
 * showTab runs the factory, replaces the container's fragment with the result and recolours the
 * labels so only the chosen one stands out.
 */
package com.p.a_b

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.p.a_b.common.R

/**
 * The launcher: one tab fragment at a time in a container, over a plain bottom row of five labelled tabs.
 */
class MainActivity : FragmentActivity() {

    private val tabs: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.tab_navi to { NaviFragment.getOrCreate() },
        R.string.tab_nearby to { NearbyFragment.newInstance() },
        R.string.tab_vr to { VRFragment.getOrCreate() },
        R.string.tab_viewpoint to { ViewpointFragment.getOrCreateInstance() },
        R.string.tab_setting to { TravelSettingFragment.getOrCreate() }
    )

    private lateinit var tabBar: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabBar = LinearLayout(this)
        // The children are added in the same order as tabs, which showTab relies on to match child
        // i to tab i.
        tabs.forEachIndexed { index, (label, _) ->
            tabBar.addView(TextView(this).apply {
                setText(label)
                gravity = Gravity.CENTER
                setPadding(0, 32, 0, 32)
                setOnClickListener { showTab(index) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 gives the container all the height the tab bar leaves.
            addView(FrameLayout(context).apply { id = R.id.main_container },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(tabBar)
        })
        // On a re-creation the fragment manager restores the shown tab itself.
        if (savedInstanceState == null) showTab(0)
    }

    private fun showTab(index: Int) {
        // The factory runs on every tap; commit is asynchronous, so the fragment appears once the
        // transaction executes.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, tabs[index].second()).commit()
        for (i in 0 until tabBar.childCount) {
            (tabBar.getChildAt(i) as TextView).setTextColor(if (i == index) Color.rgb(0x3A, 0x8C, 0x80) else Color.GRAY)
        }
    }
}
