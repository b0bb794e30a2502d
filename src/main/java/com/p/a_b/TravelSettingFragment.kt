/*
 * Shows the app's settings tab as a Fragment whose whole view is a ComposeView drawing Jetpack
 * Compose functions. onCreate obtains a TravelViewModel scoped to this fragment, onResume asks it
 * to reload weather, and onCreateView hosts ScreenContent. ScreenContent stacks a 116dp coloured
 * band behind a transparent Scaffold holding a scrolling column: a header with icon, app name and
 * version, two circular shortcut tiles, and a list of four setting rows. Taps start other
 * activities, either directly or through the open* helpers, two of which pass "url" and "title"
 * extras to WeatherWebViewActivity. The viewModel field must be set in onCreate before any
 * composable that reads it runs.
 */
package com.p.a_b

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import coil.compose.AsyncImage
import com.cln.setting.AboutToolSetActivity
import com.cln.setting.FeedBackSettingActivity
import com.p.a_b.bus.AddressActivity
import com.p.a_b.bus.utils.ThemeColors
import com.p.a_b.common.R
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.http.getVersion
import com.p.a_b.viewmodel.TravelViewModel
import com.p.a_b.weather.WeatherWebViewActivity

/**
 * The composables are instance members rather than top-level functions so their click lambdas can
 * call requireActivity(), startActivity and the open* helpers on this fragment.
 */
class TravelSettingFragment : Fragment() {

    companion object {
        /**
         * Lazily creates one fragment the first time and stores it in instance, so every later
         * call returns that same object until the field is cleared.
         */
        fun getOrCreate(): TravelSettingFragment {
            if (instance == null) {
                instance = TravelSettingFragment()
            }
            // The branch above has filled instance when it was null, so the !! here only narrows
            // the nullable type.
            return instance!!
        }

        /**
         * Public and mutable, so outside code can replace or clear it; after it is set to null the
         * next getOrCreate call builds a fresh fragment.
         */
        var instance: TravelSettingFragment? = null
    }

    /**
     * Assigned in onCreate; reading it before then, for example from a composable run earlier,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: TravelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so the same
        // TravelViewModel survives configuration changes and is cleared only when the fragment is
        // destroyed for good.
        viewModel = ViewModelProvider(this).get(TravelViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 创建Compose视图
        return ComposeView(requireContext()).apply {
            // MATCH_PARENT in both directions lets the Compose tree fill whatever container the
            // fragment is placed in.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The composition is set up once per created view; after that, ScreenContent
            // recomposes only when the state it reads changes.
            setContent {
                ScreenContent()
            }
        }
    }

    /**
     * onResume runs each time the fragment becomes visible again, including on return from any
     * activity started by the taps below, so the weather reload happens on every such return and
     * not only on first display.
     */
    override fun onResume() {
        super.onResume()
        // 每次 Fragment 可见时刷新天气数据
        viewModel.loadWenanWeather()
    }

    /**
     * Draws the same ScreenContent as the running fragment, with the system bars and a background
     * shown in the preview.
     */
    @Preview(showBackground = true, showSystemUi = true)
    @Composable
    fun DefaultPreview() {
        ScreenContent()
    }

    @Composable
    fun ScreenContent() {
        // 从ViewModel订阅天气数据
        viewModel.weather7D.collectAsState()

        // Box draws its children in order, so the 116dp band in ThemeColors.primaryColor is
        // painted first and the Scaffold with a transparent container is painted over it, letting
        // the band show behind the top of the scrolling content.
        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(116.dp)
                    .background(
                        ThemeColors.primaryColor
                    )
            )


            // The Column does not use paddingValues, so content starts at the top of the screen
            // and AppHeaderSection's own 78dp top padding decides where the visible content
            // begins.
            Scaffold(
                topBar = {
                    StatusBarSpacer()
                },
                containerColor = Color.Transparent,
                content = { paddingValues ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                    ) {
                        // 顶部应用信息区域
                        AppHeaderSection()
                        // 功能卡片区域
                        FunctionCircleRow()
                        // Fixed 10dp gap between the circular tiles and the settings list.
                        Spacer(modifier = Modifier.height(10.dp))
                        // 设置部分
                        SettingsCard()
                    }
                })
        }

    }

    /**
     * statusBarsPadding comes before height(0.dp), so the padding is added around a zero-height
     * content area and the box's total height equals the status bar inset.
     */
    @Composable
    fun StatusBarSpacer() {
        // 顶部占位
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(0.dp)
        )
    }

    /**
     * 应用图标头部区域
     */
    @Composable
    fun LogoHeaderSection() {
        // Centres an 80dp logo horizontally; ContentScale.Fit keeps the whole image visible inside
        // the square without cropping.
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_logo),
                contentDescription = "应用图标",
                modifier = Modifier
                    .size(80.dp),
                contentScale = ContentScale.Fit
            )
        }
    }

    /**
     * 顶部应用信息区域：图标、应用名称与版本
     */
    @Composable
    fun AppHeaderSection() {
        val context = LocalContext.current
        // Looks up the app's own ApplicationInfo with no flags on every composition of this
        // header.
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
        // getApplicationLabel returns the label declared for the app, falling back to the package
        // name when none is set.
        val appName = context.packageManager.getApplicationLabel(applicationInfo).toString()
        // The result is printed after a literal V, so a version of 2.3.1 shows as 软件版本V2.3.1.
        val version = getVersion(context)

        // Since the scrolling Column starts at the top of the screen, the 78dp padding places the
        // 80dp avatar from 78dp to 158dp, so it crosses the lower edge of the 116dp band at 116dp
        // and sits half on the colour, half below it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 78.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // clip(CircleShape) crops the square 80dp image into an 80dp circle.
                Image(
                    painter = painterResource(id = R.mipmap.hylxst),
                    contentDescription = "应用图标",
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                )

                Spacer(
                    modifier = Modifier.height(6.dp)
                )
                // lineHeight equals the 18sp font size, so the title adds no extra leading above
                // or below.
                Text(
                    text = "欢迎使用$appName",
                    fontSize = 18.sp,
                    color = Color(0xFF1E1E1E),
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp
                )

                Spacer(
                    modifier = Modifier.height(6.dp)
                )
                Text(
                    text = "软件版本V$version",
                    fontSize = 14.sp,
                    color = Color(0xFF1E1E1E),
                    fontWeight = FontWeight.W600,
                    lineHeight = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }

    /**
     * 应用信息区域：应用名称与版本
     */
    @Composable
    fun AppInfoSection() {
        val context = LocalContext.current
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
        val appName = context.packageManager.getApplicationLabel(applicationInfo).toString()
        // versionName is read from the PackageInfo of the app's own package; any exception falls
        // back to the literal 1.0.0, which then shows as 软件版本V1.0.0.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            "1.0.0"
        }

        // Same name and version pair as AppAppHeaderSection but without the icon, with greyer
        // colours and taller line heights.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "欢迎使用$appName",
                fontSize = 18.sp,
                color = Color(0xFF3D3D3D),
                fontWeight = FontWeight.Medium,
                lineHeight = 25.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "软件版本V$versionName",
                fontSize = 14.sp,
                color = Color(0xFF6F6F6F),
                fontWeight = FontWeight.W600,
                lineHeight = 20.sp
            )
        }
    }

    @Composable
    fun FunctionCircleRow() {
        // 获取当前 Context
        val context = LocalContext.current

        // Width worked for a 360dp screen: the 30dp padding on each side leaves 300dp, the 55dp
        // gap leaves 245dp, and weight(1f) gives each tile 122.5dp; aspectRatio(1f) then makes
        // each 122.5dp tall, so the circle clip yields true circles.
        Row(
            modifier = Modifier
                .padding(horizontal = 30.dp)
                .fillMaxWidth()
                .padding(top = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(55.dp)
        ) {
            // 当前天气卡片
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // indication = null removes the ripple, and the remembered interaction
                        // source keeps one instance across recompositions; the tap starts
                        // WeatherActivity with the hosting activity.
                        WeatherActivity.start(requireActivity())
                    },
                contentAlignment = Alignment.Center
            ) {
                // Crop fills the whole circle with the picture and cuts the overflow rather than
                // leaving empty bands.
                Image(
                    painter = painterResource(id = R.mipmap.ic_nong_weather),
                    contentDescription = "当地天气背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // A 20% black scrim drawn after the image and before the text raises contrast for
                // the white label; the order of these three children sets their stacking.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color.Black.copy(alpha = 0.2f)
                        )
                )

                Text(
                    text = "当地天气",
                    fontSize = 16.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Medium
                )
            }

            //常用地址
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Same circular tile layout as the weather tile; this tap opens
                        // AddressActivity.
                        AddressActivity.start(requireActivity())
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_user_location),
                    contentDescription = "常用地址背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color.Black.copy(alpha = 0.2f)
                        )
                )

                Text(
                    text = "常用地址管理",
                    fontSize = 16.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }

    /**
     * 功能卡片横向排列区域
     */
    @Composable
    fun FunctionCardsSection(weather: WeatherBeanInfo.Weather7D?) {
        // weather is only passed to WeatherCard; both cards get weight(1f), so they split the
        // width that remains after the 20dp side padding and the 15dp gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            WeatherCard(weather, Modifier.weight(1f))
            AddressCard(Modifier.weight(1f))
        }
    }

    /**
     * 气温卡片
     */
    @Composable
    fun WeatherCard(weather: WeatherBeanInfo.Weather7D?, modifier: Modifier = Modifier) {
        // The caller's modifier comes first, so a weight from the Row applies and the later
        // width(160.dp) can only act within that weighted width; the card is 138dp tall, and
        // shadow is placed before background so both use the same 10dp corners.
        Box(
            modifier = modifier
                .width(160.dp)
                .height(138.dp)
                .shadow(
                    elevation = 1.dp,
                    shape = RoundedCornerShape(10.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .background(Color.White, RoundedCornerShape(10.dp))
                .clickable {
                    // clickable sits before padding(14.dp), so the whole card, its padding
                    // included, is the touch target.
                    WeatherActivity.start(requireActivity())
                }
                .padding(14.dp)
        ) {
            // SpaceBetween pushes the title row to the top and the 132x76dp picture to the bottom
            // of the 110dp inner height, which is 138dp minus two 14dp paddings.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // 左上角：图 + 文案
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_man_own_1_1),
                        contentDescription = "气温图标",
                        modifier = Modifier.size(26.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = "当地气温",
                        fontSize = 16.sp,
                        color = Color(0xFF3D3D3D),
                        fontWeight = FontWeight.Medium,
                        lineHeight = 22.sp
                    )
                }

                // Coil's AsyncImage takes the drawable resource id as its model and loads the
                // local picture asynchronously.
                AsyncImage(
                    model = R.mipmap.ic_man_own_1_2,
                    contentDescription = "气温内容",
                    modifier = Modifier
                        .width(132.dp)
                        .height(76.dp)
                        .align(Alignment.CenterHorizontally),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }

    /**
     * 常用地址卡片
     */
    @Composable
    fun AddressCard(modifier: Modifier = Modifier) {
        // Same frame, shadow and touch target as WeatherCard, with its own icon, label and
        // picture; a tap opens AddressActivity.
        Box(
            modifier = modifier
                .width(160.dp)
                .height(138.dp)
                .shadow(
                    elevation = 1.dp,
                    shape = RoundedCornerShape(10.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .background(Color.White, RoundedCornerShape(10.dp))
                .clickable {
                    AddressActivity.start(requireActivity())
                }
                .padding(14.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // 左上角：图 + 文案
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_man_own_1_3),
                        contentDescription = "地址图标",
                        modifier = Modifier.size(26.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = "常用地址管理",
                        fontSize = 16.sp,
                        color = Color(0xFF3D3D3D),
                        fontWeight = FontWeight.Medium,
                        lineHeight = 22.sp
                    )
                }

                AsyncImage(
                    model = R.mipmap.ic_man_own_1_4,
                    contentDescription = "地址内容",
                    modifier = Modifier
                        .width(132.dp)
                        .height(76.dp)
                        .align(Alignment.CenterHorizontally),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }

    /**
     * 设置菜单列表 - 隐私协议、用户条款和意见反馈
     */
    @Composable
    fun SettingsMenuList() {
        // Three rows 32dp apart, each with an icon, a label and a lambda that calls one of the
        // open* helpers defined below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp)
        ) {


            SettingMenuItem(R.mipmap.ic_man_own_2_1, "隐私协议", { openPrivacyWeb() })
            SettingMenuItem(R.mipmap.ic_man_own_2_2, "用户条款", { openUserAgreementWeb() })
            SettingMenuItem(R.mipmap.ic_man_own_2_3, "意见反馈", { openFeedbackSetting() })
        }

    }

    @Composable
    fun SettingMenuItem(icon: Int, text: String, onClick: () -> Unit) {
        // The whole row is the tap target with no ripple; SpaceBetween puts the icon and label
        // group at the start and the 6x12dp arrow at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = text,
                    modifier = Modifier.size(20.dp),
                    contentScale = ContentScale.Fit
                )

                Text(
                    text = text,
                    fontSize = 16.sp,
                    color = Color(0xFF3C3C3C),
                    fontWeight = FontWeight.W600,
                    lineHeight = 22.sp
                )
            }
            Box(
                modifier = Modifier
                    .width(6.dp)
                    .height(12.dp)
            ) {
                AsyncImage(
                    model = R.mipmap.ic_my_more,
                    contentDescription = "箭头",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }

    @Composable
    fun SettingItem(icon: Int, title: String, onClick: () -> Unit) {
        // Fixed 64dp row height; the clickable covers the full row without a ripple and passes
        // onClick through unchanged.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )) {

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With no contentScale given, AsyncImage uses its default of Fit inside the
                    // 16dp square.
                    AsyncImage(
                        model = icon,
                        contentDescription = title,
                        modifier = Modifier.size(16.dp),
                    )

                    Text(
                        text = title,
                        fontSize = 16.sp,
                        color = Color(0xFF3C3C3C),
                        fontWeight = FontWeight.W600,
                        lineHeight = 22.sp
                    )
                }
                Box(
                    modifier = Modifier
                        .width(6.dp)
                        .height(12.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_my_more),
                        contentDescription = "箭头",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
    }


    @Composable
    fun SettingsCard() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // Four rows of 64dp with three 2dp gaps make the list 4 x 64 + 3 x 2 = 262dp tall.
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // 隐私协议
                SettingItem(R.mipmap.ic_lu_own_3_1, "隐私协议", { openPrivacyWeb() })
                // 用户条款
                SettingItem(R.mipmap.ic_lu_own_3_2, "用户条款", { openUserAgreementWeb() })
                // 意见反馈
                SettingItem(R.mipmap.ic_lu_own_3_3, "意见反馈", { openFeedbackSetting() })
                // 关于我们
                SettingItem(R.mipmap.ic_lu_own_3_4, "关于我们", { openAboutTool() })
            }
        }
    }

    /**
     * 打开关于我们页面
     */
    fun openAboutTool() {
        // Explicit Intent to AboutToolSetActivity built with the host activity as context; no
        // extras are added.
        val intent = Intent(
            activity,
            AboutToolSetActivity::class.java
        )
        startActivity(intent)
    }

    /**
     * 打开意见反馈页面
     */
    fun openFeedbackSetting() {
        // Explicit Intent to FeedBackSettingActivity, built the same way as openAboutTool, with no
        // extras.
        val intent = Intent(
            activity,
            FeedBackSettingActivity::class.java
        )
        startActivity(intent)
    }

    /**
     * 打开隐私协议页面
     */
    fun openPrivacyWeb() {
        // requireActivity() throws IllegalStateException when the fragment is not attached to an
        // activity, so this must only run while it is attached, as it is from a click.
        val intent = Intent(requireActivity(), WeatherWebViewActivity::class.java)
        // "url" and "title" are plain string keys, so whatever reads these extras must use exactly
        // these names.
        intent.putExtra(
            "url", "http://api.docs-host.example/agreement/lysx/privacy"
        )

        intent.putExtra(
            "title", "隐私政策"
        )

        startActivity(intent)
    }

    /**
     * 打开用户协议页面
     */
    fun openUserAgreementWeb() {
        val intent = Intent(requireActivity(), WeatherWebViewActivity::class.java)
        // Same keys and target activity as openPrivacyWeb, with the user agreement address and its
        // own title.
        intent.putExtra("url", "http://api.docs-host.example/agreement/lysx/user")
        intent.putExtra("title", "用户协议")
        startActivity(intent)
    }
}
