/*
 * Tests AddressActivity, covering the transport mode choice and the home address added, edited and
 * deleted, as well as BusSearchActivity, covering keyword search, an empty keyword, no match and
 * picking a result. Screens launched with open are kept in a list and closed after each test.
 * Search results reach the address screen through the shadow's receiveResult, carrying a
 * "location_name" extra. Persistence is checked by building a fresh AddressViewmodel from the
 * application, which has to read back the stored values.
 */
package com.p.a_b.bus

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.transit.bus.repository.AddressType
import com.app.transit.bus.repository.TransportMode
import com.app.transit.bus.repository.TravelPreferences
import com.app.transit.bus.viewmodel.AddressViewmodel
import com.shared.preferences.NewSharePreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AddressActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Every scenario launched through open; closeScreens closes them all after the test.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Opens a screen; it is closed after the test, so no screen outlives its test. */
    private fun <A : Activity> open(scenario: ActivityScenario<A>): A {
        scenarios += scenario
        var activity: A? = null
        // The block runs before onActivity returns, so activity is set by then, and the !! fails
        // otherwise.
        scenario.onActivity { activity = it }
        return activity!!
    }

    @After
    fun closeScreens() = scenarios.forEach { it.close() }

    /** Types [keyword] into the search screen and presses 搜索. */
    private fun search(keyword: String) {
        // With an empty keyword nothing is typed, so the search is pressed on an empty field.
        if (keyword.isNotEmpty()) compose.onNode(hasSetTextAction()).performTextInput(keyword)
        compose.onNodeWithText("搜索").performClick()
        // Waits for the results list to compose before the caller looks for a row.
        compose.waitForIdle()
    }

    private fun pickResult(name: String) =
        compose.onNode(hasText(name) and hasClickAction() and !hasSetTextAction()).performClick()

    @Test
    fun tappedModeIsHighlightedAndKeptAfterRestart() {
        val activity = open(ActivityScenario.launch(AddressActivity::class.java))
        compose.onNodeWithText("骑行").performClick()
        // The highlight follows the activity's view model; a new one reads the stored choice.
        assertEquals(TransportMode.CYCLING, ViewModelProvider(activity)[AddressViewmodel::class.java].transportModeFlow.value)
        // A view model built fresh from the application reads the stored choice, which shows the
        // tap was persisted.
        assertEquals(TransportMode.CYCLING, AddressViewmodel(app).transportModeFlow.value)
        // An unselected mode's label stays readable on its white button.
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the label's layout, and single
        // requires exactly one.
        compose.onNodeWithText("步行").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertNotEquals(Color.White, layouts.single().layoutInput.style.color)
    }

    @Test
    fun searchResultReachingTheScreenBeforeItsFirstFrameIsSaved() {
        // As after a rotation while the search was open: the result comes before the content is composed.
        val controller = Robolectric.buildActivity(AddressActivity::class.java).create().start()
        val search = Intent(app, BusSearchActivity::class.java)
        // The result below is matched to this intent and the 1003 request code.
        controller.get().startActivityForResult(search, 1003)
        shadowOf(controller.get()).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("location_name", "北京大学"))
        // Resuming only after the result has been delivered checks that the saved place still
        // shows once the content composes.
        controller.resume().visible()
        compose.onNodeWithText("北京大学").performScrollTo().assertExists()
        controller.pause().stop().destroy()
    }

    @Test
    fun homeAddressIsAddedThroughSearchThenEditedAndDeleted() {
        val activity = open(ActivityScenario.launch(AddressActivity::class.java))
        // Index 0 takes the first node with this text, in case the text appears on more than one
        // node.
        compose.onAllNodesWithText("添加家庭地址")[0].performScrollTo().performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The home add button asks the search screen for a result under request code 1002.
        assertEquals(1002, started.requestCode)
        // launchActivityForResult waits until the search screen finishes after the pick, and then
        // returns its result; use closes the scenario.
        val picked = ActivityScenario.launchActivityForResult<BusSearchActivity>(started.intent).use {
            search("天安门")
            pickResult("天安门")
            it.result
        }
        // Passes the search screen's result back to the address screen, as the system would.
        shadowOf(activity).receiveResult(started.intent, picked.resultCode, picked.resultData)
        compose.onNodeWithText("天安门").assertExists()

        compose.onNodeWithContentDescription("修改").performScrollTo().performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        // The edit result is delivered directly, without launching the search screen, to replace
        // the saved name.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra("location_name", "故宫博物院"))
        compose.onNodeWithText("故宫博物院").assertExists()
        compose.onNodeWithText("天安门").assertDoesNotExist()

        compose.onNodeWithContentDescription("删除").performScrollTo().performClick()
        compose.onAllNodesWithText("添加家庭地址")[0].assertExists()
        // A fresh view model reads no home address, so the deletion was persisted.
        assertNull(AddressViewmodel(app).homeAddressFlow.value)
    }

    @Test
    fun emptyKeywordIsRefused() {
        open(ActivityScenario.launch(BusSearchActivity::class.java))
        search("")
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast())
        // No search ran, so the no-results text is absent as well.
        compose.onNodeWithText("未找到相关地点").assertDoesNotExist()
    }

    @Test
    fun searchWithNoMatchSaysNothingFound() {
        open(ActivityScenario.launch(BusSearchActivity::class.java))
        search("不存在的地方")
        compose.onNodeWithText("未找到相关地点").assertExists()
    }

    @Test
    fun placePickedFromPlainSearchOpensItsRoute() {
        val activity = open(ActivityScenario.launch(BusSearchActivity::class.java))
        search("故宫")
        pickResult("故宫博物院")
        // Picking from a search opened without a request for a result starts the route page for
        // that place.
        val route = shadowOf(activity).nextStartedActivity
        assertEquals(BusRouteActivity::class.java.name, route.component?.className)
        assertEquals("故宫博物院", route.getStringExtra("destination_name"))
    }

    @Test
    fun unreadableStoredValuesReadAsDefaults() {
        // Property delegates bound to these preference keys; assigning to them writes raw strings
        // straight into storage.
        var mode by NewSharePreferenceUtils("TRANSPORT_MODE", "")
        var home by NewSharePreferenceUtils("HOME_ADDRESS", "")
        // The preferences cannot parse these values: the mode reads back as PUBLIC_TRANSPORT and
        // the home address as null.
        mode = "BUS"
        home = "not json"
        val prefs = TravelPreferences.getInstance(app)
        assertEquals(TransportMode.PUBLIC_TRANSPORT, prefs.getTransportMode())
        assertNull(prefs.getAddress(AddressType.HOME))
    }
}
