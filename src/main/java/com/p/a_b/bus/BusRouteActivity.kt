/*
 * Shows a route-planning screen: start and end fields, a swap button, a search button,
 * transport-mode tabs and a scrolling list of route cards, with a dimmed spinner over everything
 * while loading. All state is held by BusRouteViewModel. Composables read a BusUiState value and
 * send taps back to view model methods. Picking a place opens BusSearchActivity through an
 * activity-result launcher, and the returned name and coordinates are passed to updateLocation.
 * onCreate seeds the destination and mode from intent extras before setContent, and a small custom
 * flow layout wraps the tag chips on each card.
 */
package com.p.a_b.bus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.gyf.immersionbar.ImmersionBar
import com.app.transit.bus.viewmodel.BusRouteViewModel
import com.app.transit.bus.viewmodel.BusUiState
import com.app.transit.bus.viewmodel.DriveRoute
import com.app.transit.bus.viewmodel.RideRoute
import com.app.transit.bus.viewmodel.WalkRoute
import com.app.transit.bus.viewmodel.BusRoute
import com.p.a_b.bus.utils.ThemeColors
import com.p.a_b.common.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowRight

/**
 * 公交路线活动页面
 */
class BusRouteActivity : ComponentActivity() {
    
    /**
     * Created lazily on first access and scoped to this activity, so the same instance outlives
     * rotation. onCreate, the result callback below and every composable here share this one
     * object.
     */
    private val viewModel: BusRouteViewModel by viewModels()
    
    // 用于接收位置搜索结果的 ActivityResultLauncher
    private val locationLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The launcher is registered as a field initializer, so registration happens before
            // the activity is started, as the result API requires. Only a RESULT_OK answer that
            // carries data and a non-null location_name reaches the view model. A cancel, missing
            // data or a missing name leaves state unchanged.
            result.data?.let { data ->
                val locationName = data.getStringExtra("location_name")
                if (locationName != null) {
                    // Missing coordinates fall back to 0.0. A missing is_from_location extra reads
                    // as false, so such an answer is applied with the end-point flag, not the
                    // start one.
                    val latitude = data.getDoubleExtra("latitude", 0.0)
                    val longitude = data.getDoubleExtra("longitude", 0.0)
                    val isFromLocation = data.getBooleanExtra("is_from_location", false)
                    // Whether this leads to a route refresh depends on how it changes
                    // uiState.routeKey(), which keys the LaunchedEffect in BusRouteScreenContent.
                    viewModel.updateLocation(isFromLocation, locationName, latitude, longitude)
                }
            }
        }
    }
    
    /**
     * start fills every extra that onCreate reads. Its default transportMode of -1 is passed
     * through as is, while onCreate's own fallbacks (false for the location flag, 0 for the mode)
     * apply only to intents built without these extras.
     */
    companion object {
        /**
         * 启动公交路线活动
         */
        fun start(
            context: Context,
            destinationLatitude: Double,
            destinationLongitude: Double,
            destinationName: String,
            useMyLocation: Boolean = true,
            transportMode: Int = -1
        ) {
            val intent = Intent(context, BusRouteActivity::class.java).apply {
                putExtra("destination_latitude", destinationLatitude)
                putExtra("destination_longitude", destinationLongitude)
                putExtra("destination_name", destinationName)
                putExtra("use_my_location", useMyLocation)
                putExtra("transport_mode", transportMode)
            }
            context.startActivity(intent)
        }
    }

    @Composable
    fun BusRouteScreenContent(viewModel: BusRouteViewModel) {
        // derivedStateOf re-runs its block whenever snapshot state read inside it changes.
        // remember with no keys keeps that one derived object for the life of this composition, so
        // uiState follows viewModel.uiState as long as that property is backed by snapshot state.
        val uiState by remember { derivedStateOf { viewModel.uiState } }

        // The effect runs on first composition and again each time routeKey() yields a new key,
        // cancelling a previous run that is still going. When a location has been picked, it
        // writes only that side (the start if isFromLocation, else the end) with autoRefresh =
        // false. It then calls refreshAllRoutes once, so the refresh is requested explicitly after
        // the side is written.
        LaunchedEffect(uiState.routeKey()) {
            if (uiState.hasPickedLocation()) {
                if (uiState.isFromLocation()) {
                    viewModel.updateFromLocation(
                        uiState.fromText(),
                        uiState.fromLatitude(),
                        uiState.fromLongitude(),
                        autoRefresh = false
                    )
                } else {
                    viewModel.updateToLocation(
                        uiState.toText(),
                        uiState.toLatitude(),
                        uiState.toLongitude(),
                        autoRefresh = false
                    )
                }
                viewModel.refreshAllRoutes()
            }
        }

        // Only the top inset is applied to the Box. The bottom inset is handed down to the route
        // list as content padding, so the last card can scroll clear of the bottom edge instead of
        // the whole column shrinking.
        Scaffold(topBar = { AppBar() }) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF5F5F5))
                    .padding(top = paddingValues.calculateTopPadding()),
                contentAlignment = Alignment.TopStart
            ) {
                // BusRouteContent hands the activity's own locationLauncher to the input fields,
                // so these composables only work as members of this activity instance.
                BusRouteContent(viewModel, uiState, paddingValues.calculateBottomPadding())

                // Drawn after BusRouteContent inside the same Box, so the 30% black scrim and the
                // centred spinner sit on top of the content while isLoading() is true.
                if (uiState.isLoading()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = ThemeColors.primaryColor)
                    }
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // onCreate runs again after a configuration change, while the view model from viewModels()
        // is kept and handed on as the last non-configuration instance. The intent's destination
        // and mode go only to a new view model, so the ends and mode the user chose stay.
        super.onCreate(savedInstanceState)
        
        // 从 intent 获取目标地点信息
        val destinationLatitude = intent.getDoubleExtra("destination_latitude", 0.0)
        val destinationLongitude = intent.getDoubleExtra("destination_longitude", 0.0)
        val destinationName = intent.getStringExtra("destination_name") ?: ""
        val useMyLocation = intent.getBooleanExtra("use_my_location", false)
        // These defaults matter only when an extra is absent: coordinates become 0.0, the location
        // flag false and the mode 0.
        val transportMode = intent.getIntExtra("transport_mode", 0)
        
        if (lastNonConfigurationInstance == null) {
            // 设置目标地点
            viewModel.setDestination(destinationLatitude, destinationLongitude, destinationName)

            // 自动设置起点为我的位置
            if (useMyLocation) {
                // With useMyLocation, the mode is set through the two-argument form with false,
                // and useMyLocationAsStart runs afterwards, so the mode is already in place when
                // the start point is set. Without it, the one-argument form is used and no start
                // is set here.
                viewModel.setTransportMode(transportMode, false)
                viewModel.useMyLocationAsStart()
            } else {
                viewModel.setTransportMode(transportMode)
            }
        }

        // 状态栏设置
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(false)
            .init()

        // Content is set after the view model is seeded, so the first composition already sees the
        // destination and mode. The ImmersionBar call above asks for fitting system windows and
        // light status-bar icons over the coloured app bar.
        setContent {
            BusRouteScreenContent(viewModel)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 到这去标题栏
     */
    @Composable
    fun AppBar() {
        // The back button and title are stacked in one Box that is 50dp tall below the status-bar
        // inset. The title fills the full width and is centred, so it stays centred on screen
        // regardless of the button.
        Box (
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColors.primaryColor)
                .statusBarsPadding()
                .height(50.dp)
        ) {
            //返回按钮
            Box(
                modifier = Modifier
                    .padding(start = 15.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // finish() closes this screen without setting a result. The clickable sits
                        // between the 15dp outer padding and the 10dp inner padding, so the tap
                        // area is the 20dp icon plus 10dp on each side, 40dp square. There is no
                        // ripple because indication is null.
                        finish()
                    }
                    .padding(10.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    tint = ThemeColors.secondaryColor,
                    contentDescription = "返回",
                    modifier = Modifier
                        .size(20.dp)
                )
            }
            //标题
            Text(
                text = "到这去",
                color = ThemeColors.secondaryColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
            )
        }
    }

    /**
     * 路线内容
     */
    @Composable
    fun BusRouteContent(
        viewModel: BusRouteViewModel,
        uiState: BusUiState,
        bottomPadding: Dp
    ){
        // Children of this Column are measured in order, and the route list comes last. It gets
        // whatever height remains after the inputs, the tabs and the 20dp, 30dp and 20dp spacers,
        // and it scrolls within that height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(20.dp))
            
            // 输入区域
            InputSection(viewModel, uiState, locationLauncher)
            
            Spacer(Modifier.height(30.dp))
            
            // 交通方式切换
            TransportModeSelector(viewModel, uiState)
            
            Spacer(Modifier.height(20.dp))
            
            // 公交路线列表
            BusRouteList(viewModel, uiState, bottomPadding)
        }
    }

    /**
     * 输入区域
     */
    @Composable
    fun InputSection(
        viewModel: BusRouteViewModel,
        uiState: BusUiState,
        launcher: ActivityResultLauncher<Intent>
    ) {
        // The left Column takes weight 1f, which is the row width minus the 16dp spacer and the
        // swap button (a 20dp image plus 8dp padding on each side, 36dp).
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 输入框区域
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 起点输入框
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 4.dp,
                            shape = RoundedCornerShape(5.dp),
                            spotColor = Color.Black.copy(alpha = 0.2f)
                        )
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(5.dp)
                        )
                        .then(
                            if (uiState.isFromEditable()) {
                                // Exactly one of the two fields opens the search: the start field
                                // when isFromEditable() is true, the end field otherwise. The
                                // intent tells BusSearchActivity which side is being picked and
                                // passes the current city, and the answer comes back through
                                // locationLauncher. Padding is applied after clickable, so the
                                // whole white box is the tap target.
                                Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null  // 禁用默认波纹
                                ) {
                                    val intent = Intent(this@BusRouteActivity, BusSearchActivity::class.java).apply {
                                        putExtra("is_from_location", true)
                                        putExtra("current_city", uiState.currentCity())
                                    }
                                    launcher.launch(intent)
                                }.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            } else {
                                // When not editable, the field keeps the same 12dp and 10dp
                                // padding, so both states have the same size.
                                Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            }
                        )
                ) {
                    // With enabled = false and readOnly, the field is display text only. It takes
                    // no focus or typing, so a tap goes to the Box's clickable, and user input
                    // does not reach onValueChange.
                    BasicTextField(
                        value = uiState.fromText(),
                        onValueChange = { viewModel.inputSectionFromChange(it) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false,
                        readOnly = true,
                        textStyle = androidx.compose.ui.text.TextStyle(
                            color = Color(0xFF6F6F6F),
                            fontSize = 12.sp
                        ),
                        singleLine = true
                    )
                }
                
                Spacer(Modifier.height(12.dp))
                
                // 终点输入框
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 4.dp,
                            shape = RoundedCornerShape(5.dp),
                            spotColor = Color.Black.copy(alpha = 0.2f)
                        )
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(5.dp)
                        )
                        .then(
                            if (!uiState.isFromEditable()) {
                                // Mirror of the start field: it is clickable only when
                                // isFromEditable() is false, and it marks the search with
                                // is_from_location = false as being for the end point.
                                Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null  // 禁用默认波纹
                                ) {
                                    val intent = Intent(this@BusRouteActivity, BusSearchActivity::class.java).apply {
                                        putExtra("is_from_location", false)
                                        putExtra("current_city", uiState.currentCity())
                                    }
                                    launcher.launch(intent)
                                }.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            } else {
                                Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            }
                        )
                ) {
                    BasicTextField(
                        value = uiState.toText(),
                        onValueChange = { viewModel.inputSectionToChange(it) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false,
                        readOnly = true,
                        textStyle = androidx.compose.ui.text.TextStyle(
                            color = Color(0xFF6F6F6F),
                            fontSize = 12.sp
                        ),
                        singleLine = true
                    )
                }
            }
            
            Spacer(Modifier.width(16.dp))
            
            // 交换按钮
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .clickable {
                        // The clickable is applied inside the 8dp padding, so only the 20×19dp
                        // image area reacts to taps.
                        viewModel.swapLocations()
                    }
            ) {
                // The model is a mipmap resource id, which Coil loads like any other image source.
                AsyncImage(
                    model = R.mipmap.ic_bus_route_commutation,
                    contentDescription = "交换位置",
                    modifier = Modifier
                        .size(20.dp, 19.dp)
                )
            }
        }
        
        Spacer(Modifier.height(16.dp))
        
        // 查询路线按钮
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(
                    color = ThemeColors.primaryColor,
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable {
                    // The button only calls searchRoutes. Progress is shown through
                    // uiState.isLoading() on the overlay in BusRouteScreenContent, not here.
                    viewModel.searchRoutes()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "搜索路线",
                color = ThemeColors.secondaryColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * 交通方式选择器
     */
    @Composable
    fun TransportModeSelector(
        viewModel: BusRouteViewModel,
        uiState: BusUiState
    ) {
        // The 20dp horizontal padding here comes on top of the parent Column's 20dp. The first
        // tab's text therefore starts 20 + 20 + 8 + 4 = 52dp from the screen edge.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start
            ) {
                // The list position is the mode's identity. selectTransportMode gets the index,
                // and selectedMode() is compared against it, so the index, not the label, links a
                // tab to the selection.
                uiState.transportModes().forEachIndexed { index, mode ->
                    Box(
                        modifier = Modifier
                            .padding(8.dp)
                            .clickable {
                                viewModel.selectTransportMode(index)
                            }
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = mode,
                                color = if (index == uiState.selectedMode()) 
                                    ThemeColors.primaryColor else Color(0xFF5F5F5F),
                                fontSize = 14.sp,
                                fontWeight = if (index == uiState.selectedMode()) 
                                    FontWeight.Bold else FontWeight.Normal
                            )
                            Spacer(Modifier.height(4.dp))
                            // The 4dp spacer is always present, but the 30×2dp underline appears
                            // only under the selected tab, which makes the selected column 2dp
                            // taller. The Row's default top alignment keeps all labels on one
                            // line.
                            if (index == uiState.selectedMode()) {
                                Box(
                                    modifier = Modifier
                                        .size(30.dp, 2.dp)
                                        .background(
                                            color = ThemeColors.primaryColor,
                                            shape = RoundedCornerShape(1.dp)
                                        )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 公交路线列表
     */
    @Composable
    fun BusRouteList(
        viewModel: BusRouteViewModel,
        uiState: BusUiState,
        bottomPadding: Dp
    ) {
        // 依赖项变化时重新获取路线列表
        val routeItems = remember(
            uiState.selectedMode(),
            uiState.routeFilter(),
            uiState.departureTime(),
            uiState.sortOrder(),
            uiState.resultCount()
        ) {
            // routeItems() is called again only when one of the five keys above changes. A change
            // in the view model that leaves mode, filter, departure time, sort order and result
            // count all equal keeps the list built earlier.
            viewModel.routeItems()
        }

        // 懒加载路线列表
        LazyColumn(
            contentPadding = PaddingValues(bottom = bottomPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier,
        ) {
            // Item emission is delegated to busRouteListItems, which receives the built list, this
            // activity and the view model. spacedBy puts 12dp between cards.
            busRouteListItems(routeItems, this@BusRouteActivity, viewModel)
        }
    }

    /**
     * 路线项目
     */
    @Composable
    fun BusRouteItemView(
        route: BusRoute,
        onClick: () -> Unit
    ) {
        // The modifier order is shadow, then clickable, then the rounded white background, then
        // the inner padding, so the whole card, padding included, is tappable.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    spotColor = Color.Black.copy(alpha = 0.2f)
                )
                .clickable { onClick() }
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The 26dp end padding reserves room for the 16dp arrow aligned CenterEnd plus a
                // 10dp gap, so long titles and tag rows do not run under it.
                Column(
                    modifier = Modifier
                        .padding(end = 26.dp)
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    //标题
                    Text(
                        text = route.title(),
                        color = Color(0xFF454545),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    Spacer(Modifier.height(6.dp))
                    
                    // 标签
                    FlowRow(
                        horizontalSpacing = 8.dp,
                        verticalSpacing = 4.dp
                    ) {
                        // Tags keep the order of route.tags(). TIME is filled blue, COST is filled
                        // grey and limited to one line, and FREQUENCY is outlined blue. border
                        // adds no size, so with the same text an outlined chip is 2dp narrower
                        // than a filled one (4 + 4 against 5 + 5 of horizontal padding).
                        route.tags().forEach { tag ->
                            when (tag.type()) {
                                TagType.TIME -> {
                                    Text(
                                        text = tag.text(),
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        modifier = Modifier
                                            .background(
                                                color = Color(0xFF4D73FB),
                                                shape = RoundedCornerShape(2.dp)
                                            )
                                            .padding(start = 5.dp, top = 2.dp, end = 5.dp, bottom = 2.dp)
                                    )
                                }
                                TagType.COST -> {
                                    Text(
                                        text = tag.text(),
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        maxLines = 1,
                                        modifier = Modifier
                                            .background(
                                                color = Color(0xFF5A5A5A),
                                                shape = RoundedCornerShape(2.dp)
                                            )
                                            .padding(start = 5.dp, top = 2.dp, end = 5.dp, bottom = 2.dp)
                                    )
                                }
                                TagType.FREQUENCY -> {
                                    Text(
                                        text = tag.text(),
                                        color = Color(0xFF4D73FB),
                                        fontSize = 11.sp,
                                        modifier = Modifier
                                            .border(
                                                width = 1.dp,
                                                color = Color(0xFF4D73FB),
                                                shape = RoundedCornerShape(2.dp)
                                            )
                                            .padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 2.dp)
                                    )
                                }
                            }
                        }
                    }
                }
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    tint = Color(0xFF444444),
                    contentDescription = "箭头",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(16.dp, 16.dp)
                )
            }
        }
    }


    /**
     * 驾车路线项目
     */
    @Composable
    fun DriveRouteItemView(
        route: DriveRoute,
        onClick: () -> Unit
    ) {
        // Same card frame as the bus card, with a grey subtitle between the title and the tags and
        // a 4dp gap before the tags instead of 6dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    spotColor = Color.Black.copy(alpha = 0.2f)
                )
                .clickable { onClick() }
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier
                        .padding(end = 26.dp)
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 标题
                    Text(
                        text = route.title(),
                        color = Color(0xFF454545),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(Modifier.height(4.dp))

                    // 副标题
                    Text(
                        text = route.subtitle(),
                        color = Color(0xFF888888),
                        fontSize = 12.sp
                    )

                    Spacer(Modifier.height(4.dp))

                    // 标签
                    FlowRow(
                        horizontalSpacing = 8.dp,
                        verticalSpacing = 4.dp
                    ) {
                        // TIME tags produce nothing here, so a drive card shows only the COST and
                        // FREQUENCY chips from route.tags(), in their original order.
                        route.tags().forEach { tag ->
                            when (tag.type()) {
                                TagType.COST -> {
                                    Text(
                                        text = tag.text(),
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        maxLines = 1,
                                        modifier = Modifier
                                            .background(
                                                color = Color(0xFF5A5A5A),
                                                shape = RoundedCornerShape(2.dp)
                                            )
                                            .padding(start = 5.dp, top = 2.dp, end = 5.dp, bottom = 2.dp)
                                    )
                                }
                                TagType.FREQUENCY -> {
                                    Text(
                                        text = tag.text(),
                                        color = Color(0xFF4D73FB),
                                        fontSize = 11.sp,
                                        modifier = Modifier
                                            .border(
                                                width = 1.dp,
                                                color = Color(0xFF4D73FB),
                                                shape = RoundedCornerShape(2.dp)
                                            )
                                            .padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 2.dp)
                                    )
                                }
                                TagType.TIME -> {
                                    // 驾车路线不需要时间标签
                                }
                            }
                        }
                    }
                }
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    tint = Color(0xFF444444),
                    contentDescription = "箭头",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(16.dp, 16.dp)
                )
            }
        }
    }

    /**
     * 骑行路线项目
     */
    @Composable
    fun RideRouteItemView(
        route: RideRoute,
        onClick: () -> Unit
    ) {
        // The ride card uses the same frame but shows no tags from the route. Its fixed outlined
        // label is drawn at 10sp in the theme's primary colour.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    spotColor = Color.Black.copy(alpha = 0.2f)
                )
                .clickable { onClick() }
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier
                        .padding(end = 26.dp)
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 标题
                    Text(
                        text = route.title(),
                        color = Color(0xFF454545),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(Modifier.height(4.dp))

                    // 副标题
                    Text(
                        text = route.subtitle(),
                        color = Color(0xFF888888),
                        fontSize = 12.sp
                    )

                    Spacer(Modifier.height(4.dp))

                    // 骑行路线标签
                    Box(
                        modifier = Modifier
                            .border(
                                width = 1.dp,
                                color = ThemeColors.primaryColor,
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "骑行路线",
                            color = ThemeColors.primaryColor,
                            fontSize = 10.sp
                        )
                    }
                }
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    tint = Color(0xFF444444),
                    contentDescription = "箭头",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(16.dp, 16.dp)
                )
            }
        }
    }

    /**
     * 步行路线项目
     */
    @Composable
    fun WalkRouteItemView(
        route: WalkRoute,
        onClick: () -> Unit
    ) {
        // The walk card matches the ride card except for its fixed label text, and the two are
        // separate copies, so a layout change to one is not picked up by the other.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    spotColor = Color.Black.copy(alpha = 0.2f)
                )
                .clickable { onClick() }
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier
                        .padding(end = 26.dp)
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 标题
                    Text(
                        text = route.title(),
                        color = Color(0xFF454545),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(Modifier.height(4.dp))

                    // 副标题
                    Text(
                        text = route.subtitle(),
                        color = Color(0xFF888888),
                        fontSize = 12.sp
                    )

                    Spacer(Modifier.height(4.dp))

                    // 步行路线标签
                    Box(
                        modifier = Modifier
                            .border(
                                width = 1.dp,
                                color = ThemeColors.primaryColor,
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "步行路线",
                            color = ThemeColors.primaryColor,
                            fontSize = 10.sp
                        )
                    }
                }
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    tint = Color(0xFF444444),
                    contentDescription = "箭头",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(16.dp, 16.dp)
                )
            }
        }
    }

    /**
     * 简单的 FlowRow 实现，支持标签格式对齐
     * 当宽度不足时，标签会自动换行显示
     */
    @Composable
    fun FlowRow(
        modifier: Modifier = Modifier,
        horizontalSpacing: Dp = 0.dp,
        verticalSpacing: Dp = 0.dp,
        content: @Composable () -> Unit
    ) {
        // Lays out children left to right and moves to a new row when the next child would pass
        // maxWidth. Each child is measured with its minimums set to 0, so it takes its natural
        // size, but with the parent's maximums, so no child is measured wider than the row.
        Layout(
            content = content,
            modifier = modifier
        ) { measurables, constraints ->
            val horizontalSpacingPx = horizontalSpacing.roundToPx()
            val verticalSpacingPx = verticalSpacing.roundToPx()
            val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
            val xPositions = IntArray(placeables.size)
            val yPositions = IntArray(placeables.size)
            var x = 0
            var y = 0
            var rowHeight = 0
            var contentWidth = 0
            placeables.forEachIndexed { index, placeable ->
                // 当前行放不下时换行
                if (x > 0 && x + placeable.width > constraints.maxWidth) {
                    x = 0
                    y += rowHeight + verticalSpacingPx
                    rowHeight = 0
                }
                xPositions[index] = x
                yPositions[index] = y
                // The width is taken before spacing is added, so the spacing after the last chip
                // of a row never counts toward the layout width. In the example above,
                // contentWidth ends at 88, not 96.
                contentWidth = maxOf(contentWidth, x + placeable.width)
                x += placeable.width + horizontalSpacingPx
                rowHeight = maxOf(rowHeight, placeable.height)
            }
            // The total height is the last row's top plus its tallest child. With no children,
            // both sizes are 0 and coerceIn raises them to the incoming minimums. If maxWidth is
            // unbounded, no child ever wraps.
            val contentHeight = y + rowHeight
            layout(
                contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth),
                contentHeight.coerceIn(constraints.minHeight, constraints.maxHeight)
            ) {
                // placeRelative mirrors x in right-to-left layouts, so there the rows flow from
                // the right edge.
                placeables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(xPositions[index], yPositions[index])
                }
            }
        }
    }

    @Composable
    fun BusRoutePreview() {

    }
}
