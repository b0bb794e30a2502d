package com.p.a_b

import android.Manifest
import android.app.Application
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.baidu.mapapi.map.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VrTabTest {
    @get:Rule(order = 0)
    val applies = SnapshotApplyRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @After
    fun tearDown() {
        TabHost.closeAll()
        listOf("latitude", "longitude").forEach { System.clearProperty("baidu.location.$it") }
    }

    @Test
    fun withPermissionAndFixShowsMapAndDestinationsOpeningTheWebPage() {
        shadowOf(app).grantPermissions(*permissions)
        System.setProperty("baidu.location.latitude", "39.9087")
        System.setProperty("baidu.location.longitude", "116.3975")
        VRFragment.setInstance(null)
        val tab = TabHost.host(VRFragment.getOrCreate())
        rule.waitForIdle()
        assertNotNull(TabHost.findView(tab.window.decorView, MapView::class.java)!!.center)
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("杭州 西湖"))
        rule.onNodeWithText("杭州 西湖").performClick()
        val page = TabHost.openStarted(tab)
        assertEquals("杭州 西湖", page.intent.getStringExtra("title"))
        val web = TabHost.findView(page.window.decorView, WebView::class.java)!!
        assertEquals("http://api.docs-host.example/travel/xihu", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun withoutPermissionShowsThePrompt() {
        shadowOf(app).denyPermissions(*permissions)
        VRFragment.setInstance(null)
        TabHost.host(VRFragment.getOrCreate())
        rule.onNodeWithText("需要定位权限").assertIsDisplayed()
    }
}
