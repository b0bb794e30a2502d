/*
 * A fragment whose view is a Compose screen with a map of the user's location when location
 * permission is held, a permission prompt when it is not, and a one-column list of travel
 * destinations. onCreateView builds a ComposeView, obtains a CommonLocationViewModel, and renders
 * VrSceneScreen. VrSceneScreen collects the view model's locationStateFlow and switches between
 * the map and the prompt based on hasPermission. Both the prompt and the map's location button go
 * through requestLocationPermission, whose grant callback asks the view model for the current
 * location. Tapping a destination card opens WeatherWebViewActivity with that destination's url
 * and name.
 */
package com.p.a_b

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel

import com.p.a_b.bus.MapCompose
import com.p.a_b.bus.ui.LocationPermissionContent
import com.app.transit.bus.viewmodel.CommonLocationViewModel
import com.p.a_b.common.R
import com.p.a_b.weather.WeatherWebViewActivity
import com.permissionx.guolindev.PermissionX

import travel.TravelDestination
import travel.TravelDestinations

class VRFragment : Fragment() {
    /**
     * Reading this before onCreateView's content has composed throws
     * UninitializedPropertyAccessException. Every composable below that touches it depends on that
     * order.
     */
    private lateinit var locationViewModel: CommonLocationViewModel

    companion object {
        /**
         * One shared fragment for the process. It stays null until getOrCreate or setInstance
         * stores one.
         */
        private var instance: VRFragment? = null

        /**
         * The first call creates and stores a fragment. Later calls return that same object until
         * setInstance(null) clears it. The !! relies on the store made just above.
         */
        fun getOrCreate(): VRFragment {
            if (getInstance() == null) {
                setInstance(VRFragment())
            }
            return getInstance()!!
        }

        fun getInstance(): VRFragment? {
            return instance
        }

        /**
         * Passing null makes the next getOrCreate build a fresh fragment.
         */
        fun setInstance(instance: VRFragment?) {
            this.instance = instance
        }
    }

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
                // locationViewModel is lateinit and is first assigned here, during composition.
                // VrSceneScreen and requestLocationPermission read it, so they must not run before
                // this content is set. The factory lambda runs only when the owner has no
                // CommonLocationViewModel yet, so recomposition reuses the same instance.
                locationViewModel = viewModel {
                    // The view model is built from the Application taken from the host activity,
                    // not from the Activity itself.
                    CommonLocationViewModel(requireActivity().application)
                }
                MaterialTheme {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        VrSceneScreen()
                    }
                }
            }
        }
    }

    /**
     * Like VrScenePreview, this calls VrSceneScreen, which reads locationViewModel. Rendering it
     * without onCreateView having assigned that field throws.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Preview(showBackground = true)
    @Composable
    fun DefaultPreview() {
        VrSceneScreen()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Preview(showBackground = true)
    @Composable
    fun VrScenePreview() {
        VrSceneScreen()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TopAppBar() {
        // The background is applied before statusBarsPadding, so the green also fills the status
        // bar area. The height then applies inside the padding, so the bar's total height is the
        // status bar inset plus 50dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF4B9A60))
                .statusBarsPadding()
                .height(50.dp)
        ) {
            // The title is start-aligned with no horizontal padding, so it sits against the bar's
            // left edge.
            Text(
                text = "附近",
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
                fontSize = 22.sp, fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Start
            )
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun VrSceneScreen() {
        // Each emission of locationStateFlow recomposes this screen. Both the permission branches
        // and the map's location come from this one state.
        val uiState by locationViewModel.locationStateFlow.collectAsState()
        // Keyed on Unit, so this runs once each time the screen enters composition. It reads
        // hasPermission at that moment. If permission is granted later, the location request comes
        // from the request callback in requestLocationPermission instead.
        LaunchedEffect(Unit) {
            // 如果权限已授予，请求位置
            if (uiState.hasPermission) {
                locationViewModel.requestCurrentLocation()
            }
        }

        // Only the top padding from paddingValues is applied below, so any bottom inset Scaffold
        // reports is not used.
        Scaffold(
            topBar = {
               TopAppBar()
            },
            containerColor = Color.White,
            contentColor = Color.Black
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
            ) {
                // 主要的VR场景内容
                Column(
                    modifier = Modifier
                        .height(260.dp)
                        .fillMaxSize()
                ) {
                    // VR场景展示区域
                    Box(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        // 地图部分
                        if (uiState.hasPermission) {
                            // The map is composed only with permission. Without it, the Column's
                            // 260dp area stays empty behind the permission content.
                            Box {
                                // The click lambda reads uiState when the click happens, not when
                                // the map was composed. With permission it refreshes the location;
                                // otherwise it starts the permission flow.
                                MapCompose(
                                    modifier = Modifier.fillMaxSize(),
                                    currentLocation = uiState.currentLocation,
                                    onLocationButtonClicked = {
                                        if (uiState.hasPermission) {
                                            locationViewModel.requestCurrentLocation()
                                        } else {
                                            requestLocationPermission()
                                        }
                                    }
                                )
                            }
                        }
                    }
                }

                // This sits in the same Box as the Column, so it overlaps it. Its own 266dp top
                // padding puts the list 6dp below the 260dp map column.
                TravelPlanGrid()
            }

            // This is emitted in the Scaffold content after the Box, so it is drawn over the map
            // area and the list rather than replacing them.
            if (!uiState.hasPermission) {
                // 没有权限时显示权限请求UI
                LocationPermissionContent(
                    onRequestPermission = {
                       requestLocationPermission()
                    }
                )
            }
        }
    }

    /**
     * Fine and coarse location are requested together. explainReasonBeforeRequest shows the reason
     * dialog before the system prompt. Permissions the system will no longer prompt for go to
     * onForwardToSettings instead. allGranted is true only if both are granted, so granting coarse
     * alone takes the Toast branch.
     */
    private fun requestLocationPermission() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList,
                    "为了更好的用户体验，我们需要获取您的定位权限来提供精准的导航服务",
                    "同意","取消")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要在设置中手动授予定位权限", "去设置", "取消")
            }
            .request { allGranted, _, deniedList ->
                if (allGranted) {
                    locationViewModel.requestCurrentLocation()
                } else {
                    // deniedList is shown with the list's default toString. With fine location
                    // denied, the text ends with [android.permission.ACCESS_FINE_LOCATION].
                    Toast.makeText(
                        context,
                        "定位权限被拒绝: $deniedList",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    @Composable
    fun TravelPlanGrid() {
        // The 266dp top padding places the list below the 260dp map column. background comes
        // before clip, so the white fill stays rectangular and the 16dp top corners clip only the
        // grid drawn inside.
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(
                start = 0.dp,
                top = 266.dp,
                end = 0.dp,
                bottom = 0.dp
            )
            .background(Color.White)
            .clip(
                RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp
                )
            )
        ) {
            // With a single fixed column, the 11dp horizontalArrangement spacing never applies
            // between cells. Only the 14dp vertical spacing separates cards.
            LazyVerticalGrid(
                columns = GridCells.Fixed(1), // 固定为1列
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(11.dp),
                contentPadding = PaddingValues(top = 20.dp, bottom = 26.dp)
            ) {
                // There is one card per entry of TravelDestinations. No key is given, so cards are
                // identified by position.
                items(TravelDestinations) { destination ->
                    TravelDestinationCard(destination = destination)
                }
            }
        }
    }

    @Composable
    fun TravelDestinationCard(destination: TravelDestination) {
        // The card has a fixed size of 300dp by 80dp. Tapping anywhere on it starts
        // WeatherWebViewActivity through the fragment's startActivity.
        Card(
            modifier = Modifier
                .width(300.dp)
                .height(80.dp)
                .clickable(onClick = {
                    val intent = Intent(context, WeatherWebViewActivity::class.java).apply {
                        // The destination's url and name are passed under the keys "url" and
                        // "title".
                        putExtra("url", destination.url)
                        putExtra("title", destination.name)
                    }
                    startActivity(intent)
                }),
            shape = RoundedCornerShape(0.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // The widths split as follows: the image takes 80dp, and the arrow takes 24dp plus
            // 12dp of end padding. The weighted Column gets the rest, so on a 300dp card that is
            // 184dp, and after its 12dp start and 8dp end padding, 164dp is left for the name. The
            // image is loaded asynchronously with Coil from imageUrl, cropped to fill 80dp, and
            // clipped with 8dp corners. The arrow drawable is tinted the same green as the top
            // bar.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // 左侧图片
                Image(
                    painter = coil.compose.rememberAsyncImagePainter(
                        model = destination.imageUrl
                    ),
                    contentDescription = destination.name,
                    modifier = Modifier
                        .width(80.dp)
                        .height(80.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )

                // 中间标题
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.Center
                ) {
                    // A name wider than the 164dp is cut to one line with an ellipsis.
                    Text(
                        text = destination.name,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        color = Color(0xFF333333),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }

                // 右侧箭头
                Image(
                    painter = painterResource(id = R.mipmap.ic_arrow_forward),
                    contentDescription = "进入",
                    modifier = Modifier
                        .padding(start = 0.dp, top = 0.dp, end = 12.dp, bottom = 0.dp)
                        .size(24.dp),
                    colorFilter = ColorFilter.tint(Color(0xFF4B9A60))
                )
            }
        }
    }
}
