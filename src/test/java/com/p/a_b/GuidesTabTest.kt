/*
 * Drives the guides tab, a ViewpointFragment that TabHost hosts in a plain FragmentActivity, and
 * checks what each tap starts. The tests read the intent that the tap started from the Robolectric
 * shadow of the host. When the page's own content must be checked, TabHost.openStarted builds that
 * page. setUp installs a fresh fragment instance so no state carries over from an earlier test,
 * and tearDown destroys every activity TabHost opened.
 */
package com.p.a_b

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.base.scenic.activity.EditorPicTipsActivity
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class GuidesTabTest {
    /**
     * Order 0 makes this the outer rule, so its write observer is registered before the compose
     * rule starts and is disposed after the compose rule ends.
     */
    @get:Rule(order = 0)
    val applies = SnapshotApplyRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private lateinit var tab: FragmentActivity

    @Before
    fun setUp() {
        // Setting a new instance first means getOrCreateInstance returns a fragment that no
        // earlier test has used.
        ViewpointFragment.setInstance(ViewpointFragment())
        tab = TabHost.host(ViewpointFragment.getOrCreateInstance())
    }

    @After
    fun tearDown() = TabHost.closeAll()

    private fun tap(name: String) {
        // A row further down the list may not be composed yet, so the list node is scrolled to it
        // before the text is looked up; this expects exactly one node with a scroll-to-index
        // action.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
    }

    @Test
    fun listsTheTenGuidesEachOpeningItsPage() {
        // linkedMapOf keeps insertion order, so rows are tapped top to bottom. Each value is the
        // started class's simple name, a space, then the "type" extra; the string "null" appears
        // where no such extra is set, because a null extra concatenates as "null".
        val pages = linkedMapOf(
            "北京 环球度假区" to "EditorPicTipsActivity 环球度假区",
            "北京 故宫博物院" to "EditorPicTipsActivity 故宫博物院",
            "北京 八达岭长城" to "EditorPicTipsActivity 八达岭长城",
            "上海 外滩" to "EditorPicTipsActivity 外滩",
            "上海 迪士尼度假区" to "DisneyShangHaiScenicDetailActivity null",
            "乐山 峨眉山" to "LeShanScenicDetailActivity null",
            "香港 迪士尼乐园" to "DisneyHongKongDetailActivity null",
            "杭州 西湖风景名胜区" to "EditorPicTipsActivity 西湖",
            "九寨沟 九寨沟风景区" to "EditorPicTipsActivity 九寨沟",
            "西安 秦始皇陵博物馆（兵马俑）" to "EditorPicTipsActivity 兵马俑"
        )
        for ((name, page) in pages) {
            tap(name)
            // nextStartedActivity removes the intent it returns, so each loop pass reads only the
            // page that its own tap started.
            val intent = shadowOf(tab).nextStartedActivity
            assertEquals(page, intent.component!!.className.substringAfterLast('.') + " " + intent.getStringExtra("type"))
        }
    }

    @Test
    fun palaceOpensItsTipsAndShanghaiDisneyItsDetailPage() {
        tap("北京 故宫博物院")
        // Actually creating the started page lets its composed text be asserted.
        TabHost.openStarted(tab)
        rule.onNodeWithText("从午门进入，由神武门离开，全程约三小时。").assertIsDisplayed()
        tap("上海 迪士尼度假区")
        TabHost.openStarted(tab)
        rule.onNodeWithText("上海迪士尼度假区").assertIsDisplayed()
        rule.onNodeWithText("七大主题园区，城堡烟花秀在闭园前上演。").assertIsDisplayed()
    }

    @Test
    fun searchBarOpensThePlaceSearch() {
        rule.onNodeWithText("搜索地点").performClick()
        assertEquals("com.p.a_b.bus.BusSearchActivity", shadowOf(tab).nextStartedActivity.component!!.className)
    }

    @Test
    fun tipsPageWithoutAKnownTypeSaysThereIsNoGuide() {
        // The page is started directly with a type that none of the guide rows passes, to reach
        // its fallback text.
        tab.startActivity(Intent(tab, EditorPicTipsActivity::class.java).putExtra("type", "颐和园"))
        TabHost.openStarted(tab)
        rule.onNodeWithText("暂无该景点攻略").assertIsDisplayed()
    }
}
