/*
 * Shows a "nearby" screen whose Compose UI lives in a ComposeView returned from onCreateView, and
 * picks between a location-permission prompt and map or list content from the state flow of
 * CommonLocationViewModel. The view model is assigned inside setContent, so every composable here
 * that reads locationViewModel runs only after that assignment, and onResume checks initialization
 * before using it. Permission requests go through PermissionX: a rationale dialog, a
 * go-to-settings dialog, then a result callback that asks the view model for the current location
 * once everything is granted. One list of ten categories feeds both the one-per-row map grid and
 * the five-per-row list grid. Tapping any category starts BusMapSearchActivity with the category
 * text as the keyword.
 */
package com.p.a_b

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.baidu.mapapi.model.LatLng
import com.p.a_b.bus.BusMapSearchActivity
import com.p.a_b.bus.MapCompose
import com.p.a_b.bus.ui.LocationPermissionContent
import com.p.a_b.bus.ui.SearchSection
import com.p.a_b.bus.utils.ThemeColors
import com.app.transit.bus.viewmodel.CommonLocationViewModel
import com.p.a_b.common.R
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

/**
 * Fragment with no layout XML; its whole UI is composed, and the view model it holds is shared by
 * every composable method below and by the permission callbacks.
 */
class NearbyFragment : Fragment() {
    /**
     * Set on the first composition in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException, which is why onResume guards with isInitialized.
     */
    private lateinit var locationViewModel: CommonLocationViewModel

    //多功能列表
    private var functions = mutableStateOf(createFunctions())

    /**
     * Root composable: gates all content on hasPermission and, while permission is held, shows map
     * or list content according to displayMode, which starts at MAP.
     */
    @Composable
    fun ScreenContent() {
        // 当前显示模式：地图/列表
        val displayMode = remember { mutableStateOf(NearbyDisplayMode.MAP) }
        // collectAsState recomposes this function whenever the view model's flow emits, so
        // permission and location changes redraw the screen without any manual refresh.
        val uiState = locationViewModel.locationStateFlow.collectAsState()

        // Keyed on hasPermission, so the effect restarts only when that flag changes. It runs at
        // first composition and again on each false-to-true or true-to-false switch, and it
        // requests a location only when the flag is true. Example: the user grants permission in
        // settings, onResume refreshes, the flag flips to true, and one location request follows.
        LaunchedEffect(uiState.value.hasPermission) {
            if (uiState.value.hasPermission) {
                locationViewModel.requestCurrentLocation()
            }
        }

        // 主布局
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.White)
        ) {
            // The transparent colors let the white outer Box show through, and the height
            // TopStatusBar reports becomes paddingValues' top padding.
            Scaffold(
                containerColor = Color.Transparent,
                contentColor = Color.Transparent,
                topBar = {
                    TopStatusBar()   //顶部状态栏
                }
            ) { paddingValues ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Without permission the prompt replaces the map or list entirely, so neither
                    // is composed until the flag becomes true.
                    if (uiState.value.hasPermission) {
                        when (displayMode.value) {
                            NearbyDisplayMode.LIST -> NearbyListContent()

                            // currentLocation can be null until the view model has resolved a
                            // position, so MapCompose receives it as a nullable value.
                            NearbyDisplayMode.MAP -> NearbyMapContent(
                                uiState.value.currentLocation,
                                paddingValues.calculateTopPadding()
                            )
                        }
                    } else {
                        // The button starts the same PermissionX flow as the map's location
                        // button.
                        LocationPermissionContent(
                            message = "用于查看附近功能信息及使用\n路线规划等功能",
                            onRequestPermission = { requestLocationPermission() }
                        )
                    }
                }
            }
        }
    }

    /**
     * Only delegates to ScreenContent, so it needs locationViewModel already assigned, exactly
     * like the real screen.
     */
    @Composable
    fun DefaultPreview() {
        ScreenContent()
    }

    /**
     * An empty box whose height is the status-bar inset plus 50dp. As the Scaffold's top bar it
     * fixes the top padding passed down, for example a 24dp inset gives 74dp.
     */
    @Composable
    fun TopStatusBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(50.dp)
        ) {

        }
    }

    /**
     * List layout: a 10dp gap, a search bar that opens the search activity with an empty keyword,
     * another 10dp gap, then the five-per-row category grid.
     */
    @Composable
    fun NearbyListContent() {
        val context = LocalContext.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            Spacer(modifier = Modifier.height(10.dp))
            //搜索框
            SearchSection(onSearchClick = { BusMapSearchActivity.start(context, "") })
            Spacer(modifier = Modifier.height(10.dp))
            // Placed last in the Column so it takes what height remains below the search bar, and
            // it scrolls when the rows don't fit.
            ListModeFunctionGrid()
        }
    }

    /**
     * Map layout: the map fills the screen, a 240dp panel floats at its bottom, and a header with
     * a title and search bar is drawn over its top. The flow is collected again here so the click
     * handlers can read the current permission flag when they fire.
     */
    @Composable
    fun NearbyMapContent(currentLocation: LatLng?, top: Dp = 0.dp) {
        val uiState = locationViewModel.locationStateFlow.collectAsState()
        val context = LocalContext.current

        // Box stacks its children in order, so the header Column declared after the map Column is
        // drawn over the top of the map.
        Box {
            Column {
                // weight(1f) inside the Column gives this box all the height the Column has,
                // because it is the Column's only child.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // The location button reads hasPermission at click time. It asks for a fresh
                    // location when permission is held and otherwise starts the PermissionX flow.
                    MapCompose(
                        modifier = Modifier.fillMaxSize(),
                        currentLocation = currentLocation,
                        onLocationButtonClicked = {
                            if (uiState.value.hasPermission) {
                                locationViewModel.requestCurrentLocation()
                            } else {
                                requestLocationPermission()
                            }
                        }
                    )
                    //底部悬浮框
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp)
                            .align(Alignment.BottomCenter)
                    ) {
                        // Two decorative 25dp white rounded bars. With the 5dp padding, the first
                        // starts 22dp below the panel's top and the second at 22 + 25 + 67 =
                        // 114dp, both inside the 240dp panel.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(5.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Spacer(modifier = Modifier.height(17.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(25.dp)
                                    .shadow(
                                        2.dp,
                                        RoundedCornerShape(24.dp)
                                    )
                                    .background(
                                        Color.White,
                                        shape = RoundedCornerShape(12.dp)
                                    )
                            )
                            Spacer(modifier = Modifier.height(67.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(25.dp)
                                    .shadow(
                                        2.dp,
                                        RoundedCornerShape(24.dp)
                                    )
                                    .background(
                                        Color.White,
                                        shape = RoundedCornerShape(12.dp)
                                    )
                            )
                        }
                        // Declared after the decorative Column in the same Box, so the category
                        // list is drawn over the bars and fills the 240dp panel.
                        MapModeBottomFunctionCard()
                    }
                }
            }
            // Header: a 2dp gap, a 150dp band in the theme's primary color, and over it, offset
            // 30dp, the title and a search bar.
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                Spacer(modifier = Modifier.height(2.dp))
                Box {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(ThemeColors.primaryColor)
                            .height(150.dp)
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 30.dp)
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "附近",
                                modifier = Modifier.padding(top = 6.dp),
                                color = Color.White,
                                fontSize = 22.sp,
                                textAlign = TextAlign.Center
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            //搜索框
                            SearchSection(onSearchClick = {
                                if (uiState.value.hasPermission) {
                                    // The search activity opens only if permission is held when
                                    // the bar is tapped; otherwise the tap does nothing.
                                    BusMapSearchActivity.start(context, "")
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the map-mode grid in a full-width Column inside the bottom panel.
     */
    @Composable
    fun MapModeBottomFunctionCard() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            MapModeFunctionGrid()
        }
    }

    @Composable
    fun MapModeFunctionGrid() {
        val context = LocalContext.current
        // chunked(1) turns the ten categories into ten single-item rows, so the LazyColumn scrolls
        // vertically inside the fixed 240dp panel.
        val groupedFunctions = functions.value.chunked(1) // 将功能项分成每行一个
        LazyColumn(
            modifier = Modifier,
            contentPadding = PaddingValues(vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each row holds one item, so weight(1f) gives that item the full row width.
            items(groupedFunctions) { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    row.forEach { function ->
                        MapModeFunctionItem(function, context, modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }

    /**
     * Tapping the whole 60dp row, clipped to rounded corners before the background and the click
     * area are applied, opens the search for this category. The trailing image is the same
     * resource for every category.
     */
    @Composable
    fun MapModeFunctionItem(
        function: NearbyFunction,
        context: Context,
        modifier: Modifier = Modifier
    ) {
        Row(
            modifier = modifier
                .height(60.dp)
                .clip(RoundedCornerShape(10.dp)) // 圆角
                .background(Color(0xFFF1F1F1)) // 背景色
                .clickable {
                    openSearch(function.text, context)
                }
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 功能图标
            AsyncImage(
                model = function.icon,
                contentDescription = function.text,
                modifier = Modifier
                    .size(38.dp),
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = function.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.Black,
                textAlign = TextAlign.Start
            )

            // The weighted spacer takes all the leftover width, which pushes the trailing image
            // against the right padding whatever the length of the text.
            Spacer(modifier = Modifier.weight(1f)) // 推动末尾图标到右边
            // 标签：末尾图片
            AsyncImage(
                model = R.mipmap.ic_man_nearby_2_1,
                contentDescription = function.text,
                modifier = Modifier
                    .size(38.dp),
            )
        }
    }

    @Composable
    fun ListModeFunctionGrid() {
        val context = LocalContext.current
        val groupedFunctions =
            functions.value.chunked(5) // 将功能项分成每行五个
        // chunked(5) splits the ten categories into two rows of five. With a length that isn't a
        // multiple of five, the last row is shorter and weight(1f) stretches its items: twelve
        // items give rows of 5, 5 and 2, and each of the last two takes half the width.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // row[index] is captured for each card, so each click handler opens the search with
            // its own category text.
            items(groupedFunctions) { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // 显示每个功能项，按行排列
                    repeat(row.size) { index ->
                        // 使用weight(1f)让每个Item占据相等的宽度
                        ListModeFunctionCard(
                            function = row[index],
                            modifier = Modifier.weight(1f),
                            onItemClick = {
                                openSearch(row[index].text, context)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * The title sits above the icon in this card. The whole Column is clickable, so a tap on the
     * text or on the image fires onItemClick.
     */
    @Composable
    fun ListModeFunctionCard(
        function: NearbyFunction,
        modifier: Modifier = Modifier,
        onItemClick: () -> Unit = {}
    ) {

        Column(
            modifier = modifier.clickable { onItemClick() },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // 功能标题
            Text(
                text = function.text,
                modifier = Modifier.padding(top = 6.dp),
                fontSize = 12.sp,
                color = Color(0xFF333333),
                textAlign = TextAlign.Center
            )

            // 功能图标
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .padding(top = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // 使用Coil加载图片
                AsyncImage(
                    model = function.icon,
                    contentDescription = function.text,
                    modifier = Modifier.size(56.dp),

                    )
            }
        }
    }

    /**
     * Shown by PermissionX with the still-denied permissions. Because the request uses
     * explainReasonBeforeRequest, this dialog appears before the system prompt, and agreeing
     * continues the request.
     */
    private fun showRationaleDialog(scope: ExplainScope, deniedList: List<String>) {
        val message = "为了更好的用户体验，我们需要获取您的定位权限来查看附近功能"
        scope.showRequestReasonDialog(deniedList, message, "同意", "取消")
    }

    /**
     * Used when PermissionX reports the permissions can no longer be asked for directly; its
     * positive button leads the user to the app's system settings.
     */
    private fun showSettingsDialog(scope: ForwardScope, deniedList: List<String>) {
        val message = "您需要在设置中手动授予定位权限"
        scope.showForwardToSettingsDialog(deniedList, message, "去设置", "取消")
    }

    /**
     * granted is PermissionX's allGranted, true only when both location permissions are granted.
     * Any denial shows a long toast listing the denied permission names.
     */
    private fun onPermissionResult(granted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (granted) {
            locationViewModel.requestCurrentLocation()
        } else {
            Toast.makeText(context, "定位权限被拒绝: $deniedList", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every category tap goes through here, passing the category's display text as the search
     * keyword.
     */
    private fun openSearch(keyword: String, context: Context) {
        BusMapSearchActivity.start(context, keyword)
    }

    /**
     * Returns a ComposeView that fills its parent. The view model is created in setContent rather
     * than in onCreate, so the property becomes usable only once composition starts.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            setContent {
                // viewModel { } returns the instance already held by the composition's
                // ViewModelStoreOwner, so the factory runs only when none exists yet. Repeat
                // assignments on recomposition keep the same object.
                locationViewModel = viewModel {
                    CommonLocationViewModel(requireActivity().application)
                }

                ScreenContent()
            }
        }
    }

    /**
     * Asks for fine and coarse location together. The callbacks route to the rationale dialog, the
     * settings dialog and onPermissionResult in that order of need.
     */
    private fun requestLocationPermission() {
        PermissionX.init(this).permissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        ).explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList -> showRationaleDialog(scope, deniedList) }
            .onForwardToSettings { scope, deniedList -> showSettingsDialog(scope, deniedList) }
            .request { allGranted, grantedList, deniedList -> onPermissionResult(allGranted, grantedList, deniedList) }
    }

    override fun onResume() {
        super.onResume()
        // onResume can run before the first composition has assigned the view model, and the guard
        // avoids the uninitialized-property exception. Refreshing here picks up permission changes
        // the user made in system settings while away.
        if (::locationViewModel.isInitialized) {
            locationViewModel.refreshPermission()
        }
    }

    /**
     * Ten fixed categories, each with a label, an icon resource and a color. Their order sets the
     * order of both grids.
     */
    private fun createFunctions(): List<NearbyFunction> {
        return listOf(
            NearbyFunction("超市购物", R.mipmap.ic_man_nearby_1_1, color = Color(0xFFEFFABE)),
            NearbyFunction("休闲娱乐", R.mipmap.ic_man_nearby_1_2, color = Color(0xFFFFEBC4)),
            NearbyFunction("美食", R.mipmap.ic_man_nearby_1_3, color = Color(0xFFD4DCFF)),
            NearbyFunction("酒店", R.mipmap.ic_man_nearby_1_4, color = Color(0xFFFED5D9)),
            NearbyFunction("景点", R.mipmap.ic_man_nearby_1_5, color = Color(0xFFDCF2F4)),
            NearbyFunction("停车场", R.mipmap.ic_man_nearby_1_6, color = Color(0xFFDAF3C1)),
            NearbyFunction("公交站", R.mipmap.ic_man_nearby_1_7, color = Color(0xFFFFF0B7)),
            NearbyFunction("地铁站", R.mipmap.ic_man_nearby_1_8, color = Color(0xFFC4F9F3)),
            NearbyFunction("加油站", R.mipmap.ic_man_nearby_1_9, color = Color(0xFFDFE1FF)),
            NearbyFunction("卫生间", R.mipmap.ic_man_nearby_1_10, color = Color(0xFFEFFABE)),
        )
    }

    companion object {
        /**
         * Stores showBackButton in the arguments Bundle under the key "showBackButton", so the
         * flag is available from the fragment's arguments after recreation; it defaults to false.
         */
        fun newInstance(showBackButton: Boolean = false): NearbyFragment {
            val fragment = NearbyFragment()

            val args = Bundle()
            args.putBoolean("showBackButton", showBackButton)
            fragment.setArguments(args)
            return fragment
        }
    }

}
