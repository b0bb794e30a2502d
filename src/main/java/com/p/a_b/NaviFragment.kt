/*
 * Shows a navigation screen: a map, a search bar and saved home, company and school addresses,
 * drawn with Compose inside a fragment. onCreate gets the address view model and registers one
 * result launcher per address type. onCreateView builds a ComposeView whose content creates the
 * location view model and renders NaviScreenContent. The screen collects location state from that
 * view model. With location permission it shows the map, search and address UI; without it, it
 * shows a prompt that starts a PermissionX request. onResume re-checks permission and reloads
 * addresses. The companion keeps one shared instance of the fragment.
 */
package com.p.a_b

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.app.transit.bus.repository.AddressInfo
import com.app.transit.bus.repository.AddressType
import com.baidu.mapapi.model.LatLng
import com.p.a_b.bus.BusSearchActivity
import com.p.a_b.bus.MapCompose
import com.p.a_b.bus.ui.LocationPermissionContent
import com.p.a_b.bus.ui.SearchSection
import com.p.a_b.bus.ui.AddressSection
import com.p.a_b.bus.utils.ThemeColors
import com.app.transit.bus.viewmodel.AddressViewmodel
import com.app.transit.bus.viewmodel.CommonLocationViewModel
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import androidx.compose.ui.graphics.Color

class NaviFragment: Fragment() {

    /**
     * Assigned only inside setContent in onCreateView, so it is unset until the first composition;
     * onResume checks isInitialized for this reason.
     */
    private lateinit var naviViewModel: CommonLocationViewModel

    private lateinit var addressViewModel: AddressViewmodel

    /**
     * The three launchers are registered in onCreate because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private lateinit var companyAddressLauncher: ActivityResultLauncher<Intent>

    private lateinit var homeAddressLauncher: ActivityResultLauncher<Intent>

    private lateinit var schoolAddressLauncher: ActivityResultLauncher<Intent>

    companion object{
        // Holds a single fragment instance in static scope, shared by every caller of getOrCreate.
        private var instance: NaviFragment? = null


        fun getInstance(): NaviFragment?{
            return instance;
        }

        fun setInstance(instance: NaviFragment?){
            Companion.instance = instance;
        }

        // Creates the fragment on the first call and returns the same object afterwards. After
        // setInstance(null), the next call creates a fresh fragment.
        fun getOrCreate(): NaviFragment {
            if (null == getInstance()){
                setInstance(NaviFragment())
            }
            return getInstance()!!
        }

    }

    @Preview(showBackground = true, showSystemUi = true)
    @Composable
    fun NaviPreview(){
        NaviScreenContent()
    }


    @Composable
    fun NaviScreenContent() {
        // 观察ViewModel中的UI状态
        val uiState by naviViewModel.locationStateFlow.collectAsState()

        // 只在权限状态变化时触发数据加载
        LaunchedEffect(uiState.hasPermission) {
            // The effect is keyed on hasPermission, so it reruns only when the flag changes. Later
            // recompositions with the same value do not request location again. The first
            // composition with permission granted does trigger a request.
            if (uiState.hasPermission) {
                // 权限已获取，加载数据
                naviViewModel.requestCurrentLocation()
            }
        }

        Box {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                // 主内容区域 - Scaffold处理基本布局
                Scaffold(
                    topBar = {
                        TopStatusBar()
                    },
                    containerColor = Color.Transparent,
                    contentColor = Color.Transparent
                ) { paddingValues ->
                    // 主内容区域
                    Box(
                        Modifier.fillMaxSize()
                    ) {
                        // The state flow decides between the map UI and the permission prompt.
                        // When permission is granted later, the same composition switches to the
                        // map without being rebuilt.
                        if (uiState.hasPermission) {
                            NaviMapContent(uiState.currentLocation, paddingValues.calculateTopPadding())
                        } else {
                            // 权限未授予时显示请求权限提示
                            LocationPermissionContent(
                                message = "用于查看附近功能信息及使用\n路线规划等功能"
                            ) {
                                // Starts the permission flow. Its outcome arrives in
                                // onPermissionResult, which refreshes the state this branch reads.
                                requestLocationPermission()
                            }
                        }
                    }
                }
            }
        }
    }



    @Composable
    fun NaviMapContent(currentLocation: LatLng?, top: Dp = 0.dp) {
        // Collects the same flow again so the click lambdas below read the current hasPermission
        // value, not the value from when they were created.
        val uiState by naviViewModel.locationStateFlow.collectAsState()
        val context = LocalContext.current

        Box {
            // 使用列布局，地图部分按权重分配高度
            Column {
                // weight(1f) gives the map all of the column's height. The second Column below
                // shares the outer Box, so the header and addresses are drawn on top of the map.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    MapCompose(
                        modifier = Modifier.fillMaxSize(),
                        currentLocation = currentLocation,
                        onLocationButtonClicked = {
                            if (uiState.hasPermission) {
                                naviViewModel.requestCurrentLocation()
                            } else {
                                requestLocationPermission()
                            }
                        }
                    )
                }
            }

            // 列表内容区域
            Column(
                Modifier.fillMaxWidth()
            ) {
                Spacer(modifier = Modifier.height(2.dp))

                Box {
                    // A 120dp band in the primary colour. The search section below is padded down
                    // 60dp, so it covers the lower half of the band.
                    Box(
                        Modifier.fillMaxWidth().background(ThemeColors.primaryColor).height(120.dp)
                    )
                    Box(
                        Modifier.fillMaxWidth().padding(top = 60.dp)
                    ){
                        // The typed keyword is not passed on. The search activity opens only when
                        // location permission is held.
                        SearchSection(
                            onSearchClick = { keyword ->

                                // 有定位权限时跳转到搜索页面
                                if (uiState.hasPermission) {
                                    BusSearchActivity.start(context)
                                }
                            }
                        )
                    }
                }

                if (uiState.hasPermission) {
                    Box(
                        Modifier.padding(top = 12.dp).padding(horizontal = 20.dp)
                    ) {
                        // Receives the three launchers, so a picked address comes back through the
                        // callback built in registerAddressLauncher for that type.
                        AddressSection(
                            addressViewModel,
                            uiState.city,
                            companyAddressLauncher,
                            homeAddressLauncher,
                            schoolAddressLauncher
                        )
                    }
                }
            }

        }
    }

    /**
     * An empty box as tall as the status bar plus 50dp. As the Scaffold top bar, it sets the top
     * padding given to the content.
     */
    @Composable
    fun TopStatusBar(){
        Box(
            Modifier.fillMaxWidth().statusBarsPadding().height(50.dp)
        ){
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so it survives configuration changes while the fragment lives.
        addressViewModel = ViewModelProvider(this).get(AddressViewmodel::class.java)

        // 注册公司地址Launcher
        companyAddressLauncher = registerAddressLauncher(AddressType.COMPANY)

        // 注册家Launcher
        homeAddressLauncher = registerAddressLauncher(AddressType.HOME)

        // 注册学校地址Launcher
        schoolAddressLauncher = registerAddressLauncher(AddressType.SCHOOL)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 创建Compose视图
        return ComposeView(requireContext()).apply {
            // 设置布局参数
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // viewModel() is resolved against the composition's ViewModelStoreOwner. The factory
            // runs only when no instance is stored yet; later compositions get the existing one
            // back.
            setContent {
                // 获取ViewModel
                naviViewModel = viewModel<CommonLocationViewModel>(
                    factory = viewModelFactory {
                        initializer {
                            // The view model's constructor needs the Application, which is taken
                            // from the host activity.
                            CommonLocationViewModel(requireActivity().application)
                        }
                    }
                )

                // 组合导航页面内容
                NaviScreenContent()
            }
        }
    }

    /**
     * Runs again when the user returns from system settings or another activity, so a permission
     * granted there, or an address changed elsewhere, shows up. The guards skip view models that
     * are not created yet.
     */
    override fun onResume() {
        super.onResume()
        // 需要重新加载
        if (::naviViewModel.isInitialized) {
            naviViewModel.refreshPermission()
        }
        if (::addressViewModel.isInitialized) {
            addressViewModel.reloadAddresses()
        }
    }

    // 创建地址选择Launcher的辅助函数
    private fun registerAddressLauncher(type: AddressType): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    val name = data.getStringExtra("location_name") ?: ""
                    val latitude = data.getDoubleExtra("latitude", 0.0)
                    val longitude = data.getDoubleExtra("longitude", 0.0)
                    // The type captured at registration picks the slot, so each launcher writes
                    // only its own address, for example HOME for homeAddressLauncher.
                    val addressInfo = AddressInfo(
                        destinationLatitude = latitude,
                        destinationLongitude = longitude,
                        destinationName = name
                    )
                    // 使用统一的setAddress方法
                    addressViewModel.setAddress(type, addressInfo)
                }
            }
        }
    }

    private fun requestLocationPermission() {
        // Asks for fine and coarse location together. explainReasonBeforeRequest shows the
        // rationale dialog before the system prompt. onForwardToSettings covers permissions the
        // system will no longer prompt for.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                showRationaleDialog(scope, deniedList)
            }
            .onForwardToSettings { scope, deniedList ->
                showSettingsDialog(scope, deniedList)
            }
            .request { allGranted, grantedList, deniedList ->
                onPermissionResult(
                    allGranted,
                    grantedList,
                    deniedList
                )
            }


    }

    private fun showRationaleDialog(scope: ExplainScope, deniedList: List<String>) {
        // Lists the denied permissions with the reason text and confirm/cancel labels. Confirming
        // lets PermissionX ask again.
        scope.showRequestReasonDialog(
            deniedList,
            "为了更好的用户体验，我们需要获取您的定位权限来提供精准的导航服务",
            "同意",
            "取消"
        )
    }

    private fun showSettingsDialog(scope: ForwardScope, deniedList: List<String>) {
        // Confirming sends the user to the app's settings page. When the user comes back, onResume
        // calls refreshPermission.
        scope.showForwardToSettingsDialog(
            deniedList,
            "您需要在设置中手动授予定位权限",
            "去设置",
            "取消"
        )
    }

    private fun onPermissionResult(allGranted: Boolean, grantedList: List<String?>, deniedList: List<String?>) {
        // Only full success counts. A grant of coarse location alone still reaches the toast
        // branch.
        if (allGranted) {
            // Refreshing first updates hasPermission, so the screen swaps the prompt for the map
            // before the location request runs.
            naviViewModel.refreshPermission()
            naviViewModel.requestCurrentLocation()
        } else {
            // The toast shows the denied permission names as the list's string form.
            Toast.makeText(context, "定位权限被拒绝: $deniedList", Toast.LENGTH_LONG).show()
        }
    }
}
