/*
 * Tests the settings tab, a TravelSettingFragment hosted through TabHost. A weather stub server
 * runs for each test, and its address goes into the "weather.host" property. tap clicks a menu
 * item and builds the page that the click started, so that page's content can be checked.
 * waitForText polls up to ten seconds for text that arrives from the server. tearDown closes the
 * activities first and then stops the server and clears the property.
 */
package com.p.a_b

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.p.a_b.common.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.weather.WeatherStubServer

@RunWith(AndroidJUnit4::class)
class SettingsTabTest {
    @get:Rule(order = 0)
    val applies = SnapshotApplyRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private lateinit var tab: FragmentActivity

    @Before
    fun setUp() {
        // start returns the stub's base address, which the weather requests read from this
        // property.
        System.setProperty("weather.host", WeatherStubServer.start())
        // Clearing the static instance makes getOrCreate build a new fragment for this test.
        TravelSettingFragment.instance = null
        tab = TabHost.host(TravelSettingFragment.getOrCreate())
    }

    @After
    fun tearDown() {
        TabHost.closeAll()
        WeatherStubServer.stop()
        System.clearProperty("weather.host")
    }

    private fun tap(text: String): Activity {
        // Scrolls first, since the item may lie below the visible area. It returns the newly built
        // page for further checks.
        rule.onNodeWithText(text).performScrollTo().performClick()
        return TabHost.openStarted(tab)
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun showsWelcomeWithLabelAndVersion() {
        rule.onNodeWithText("欢迎使用出行小助手").assertIsDisplayed()
        rule.onNodeWithText("软件版本V1.0.0").assertIsDisplayed()
    }

    @Test
    fun weatherCircleShowsWenanFromTheServer() {
        val page = tap("当地天气")
        // These values come from the stub server, so the test waits for them instead of asserting
        // right away.
        waitForText("空气质量 56 良")
        waitForText("雷阵雨")
        rule.onNodeWithText("文安").assertIsDisplayed()
        rule.onNodeWithText("18°").assertIsDisplayed()
        rule.onNodeWithContentDescription("雷阵雨").assertExists()
        // Takes the first ImageView in depth-first order on the weather page. The assertion checks
        // that it was created from the cloudy air-box icon.
        val airIcon = TabHost.findView(page.window.decorView, ImageView::class.java)!!
        assertEquals(R.mipmap.icon_7day_airbox_cloudy, shadowOf(airIcon.drawable).createdFromResId)
        // The instance was set up through getOrCreate in setUp, so this is the tab's own view
        // model, which loads the seven-day forecast.
        val tabModel = TravelSettingFragment.instance!!.viewModel
        rule.waitUntil(10_000) { tabModel.weather7D.value != null }
        assertEquals("多云", tabModel.weather7D.value!!.textDay)
    }

    @Test
    fun stoppedServerSaysWeatherCouldNotLoad() {
        // Stopping the server before the tap makes the page's request fail, so the failure text
        // appears.
        WeatherStubServer.stop()
        tap("当地天气")
        waitForText("天气加载失败")
    }

    @Test
    fun privacyAndTermsOpenTheWebPage() {
        val base = "http://api.docs-host.example/agreement/lysx/"
        // Each Triple holds the menu item, the page title shown and the URL that the page's
        // WebView is expected to load.
        for ((item, title, url) in listOf(Triple("隐私协议", "隐私政策", base + "privacy"), Triple("用户条款", "用户协议", base + "user"))) {
            val page = tap(item)
            rule.onNodeWithText(title).assertIsDisplayed()
            // lastLoadedUrl on the shadow WebView is the address that loadUrl was last called
            // with.
            assertEquals(url, shadowOf(TabHost.findView(page.window.decorView, WebView::class.java)).lastLoadedUrl)
        }
    }

    @Test
    fun feedbackRefusesEmptyTextAndAcceptsRealOne() {
        val page = tap("意见反馈")
        // Submitting with nothing typed shows a toast and leaves the page open.
        rule.onNodeWithText("提交").performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        rule.onNode(hasSetTextAction()).performTextInput("希望增加更多城市")
        rule.onNodeWithText("提交").performClick()
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        // isFinishing becomes true once the page has called finish after a valid submission.
        assertTrue(page.isFinishing)
    }

    @Test
    fun aboutShowsNameAndVersion() {
        tap("关于我们")
        rule.onNodeWithText("出行小助手").assertIsDisplayed()
        rule.onNodeWithText("版本号V1.0.0").assertIsDisplayed()
    }
}
