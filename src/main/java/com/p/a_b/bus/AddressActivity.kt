/*
 * Shows a screen for choosing a travel mode and managing three saved addresses (company, home,
 * school), all held in AddressViewmodel. The composables read four StateFlows from the view model,
 * and the screen redraws whenever any of them emits. Picking an address opens BusSearchActivity
 * through launchSearch, which maps each AddressType to its own request code. onActivityResult maps
 * that code back to the type and stores the returned place through viewModel.setAddress. Click
 * handling goes through small handler objects built on each recomposition; the add and edit
 * handlers receive the activity, and the mode and clear handlers receive the view model.
 */
package com.p.a_b.bus

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.transit.bus.*
import com.app.transit.bus.repository.AddressInfo
import com.app.transit.bus.repository.AddressType
import com.app.transit.bus.repository.TransportMode
import com.p.a_b.bus.utils.ThemeColors
import com.app.transit.bus.viewmodel.AddressViewmodel
import com.p.a_b.common.R
import com.gyf.immersionbar.ImmersionBar

/**
 * Hosts the screen; the view model is assigned in onCreate and shared by the composables and
 * onActivityResult.
 */
class AddressActivity : ComponentActivity() {

    /**
     * Must be assigned before any composable or onActivityResult reads it, or a lateinit access
     * error is thrown.
     */
    private lateinit var viewModel: AddressViewmodel

    private var addressType: AddressType? = null

    companion object {
        /**
         * Adds NEW_TASK only for an Application context, because Android refuses to start an
         * activity from a non-activity context without it.
         */
        fun start(context: Context) {
            val intent = Intent(context, AddressActivity::class.java)
            if (context is Application) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Gives code outside the class a way to start the private launchSearch on a specific
         * activity instance.
         */
        fun selectAddressType(activity: AddressActivity, type: AddressType) = activity.launchSearch(type)
    }

    @Composable
    fun appBar() {
        // The background is drawn before statusBarsPadding, so the primary colour also fills the
        // status bar area. The 50dp height is then applied below that inset.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColors.primaryColor)
                .statusBarsPadding()
                .height(50.dp)
        ) {
            // The clickable sits between the two paddings, so the outer 18dp start offset cannot
            // be tapped. The inner 12dp padding widens the tap target to 18 + 12 * 2 = 42dp around
            // the 18dp icon. No ripple is shown.
            Box(
                modifier = Modifier
                    .padding(start = 18.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { finish() }
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回图标",
                    modifier = Modifier.size(18.dp),
                    tint = ThemeColors.secondaryColor
                )
            }
            // The title fills the whole bar width and centres its text there, so it stays centred
            // no matter how wide the back button is.
            Text(
                text = "常用地址管理",
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
                color = ThemeColors.secondaryColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * The selected icon and bold primary-colored label are used when isSelected is true;
     * unselectedIcon and normal weight otherwise.
     */
    @Composable
    fun TransportModeButton(
        text: String,
        icon: Int,
        unselectedIcon: Int,
        mode: TransportMode,
        isSelected: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // background and clickable come before the start padding, so the full 140dp-high tile,
        // padding included, responds to taps.
        Column(
            modifier = modifier
                .height(140.dp)
                .background(Color.White, RoundedCornerShape(5.dp))
                .clickable(onClick = onClick)
                .padding(start = 14.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(if (isSelected) icon else unselectedIcon),
                contentDescription = text,
                modifier = Modifier
                    .width(150.dp)
                    .height(104.dp)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = text,
                color = if (isSelected) ThemeColors.primaryColor else Color(0xFF666666),
                fontSize = 18.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }

    /**
     * Lays out the four modes as a 2×2 grid and marks only the button whose mode equals
     * currentMode as selected. Each button wraps onModeSelected in its own per-mode handler.
     */
    @Composable
    fun transportModeSection(
        currentMode: TransportMode, onModeSelected: (TransportMode) -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            Spacer(modifier = Modifier.height(16.dp))
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                    // Each button has weight(1f), so the two tiles in a row split the width left
                    // after the 19dp gap equally.
                    Row(horizontalArrangement = Arrangement.spacedBy(19.dp)) {
                        // For example, when currentMode is CYCLING this comparison is false, so
                        // this tile shows ic_address_transport_unl and a grey label.
                        TransportModeButton(
                            "公共交通",
                            R.mipmap.ic_address_transport,
                            R.mipmap.ic_address_transport_unl,
                            TransportMode.PUBLIC_TRANSPORT,
                            currentMode == TransportMode.PUBLIC_TRANSPORT,
                            SelectPublicTransport(onModeSelected),
                            Modifier.weight(1f)
                        )
                        TransportModeButton(
                            "骑行",
                            R.mipmap.ic_address_cycling,
                            R.mipmap.ic_address_cycling_unl,
                            TransportMode.CYCLING,
                            currentMode == TransportMode.CYCLING,
                            SelectCycling(onModeSelected),
                            Modifier.weight(1f)
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(19.dp)) {
                        TransportModeButton(
                            "步行",
                            R.mipmap.ic_address_walking,
                            R.mipmap.ic_address_walking_unl,
                            TransportMode.WALKING,
                            currentMode == TransportMode.WALKING,
                            SelectWalking(onModeSelected),
                            Modifier.weight(1f)
                        )
                        TransportModeButton(
                            "驾车",
                            R.mipmap.ic_address_driving,
                            R.mipmap.ic_address_driving_unl,
                            TransportMode.DRIVING,
                            currentMode == TransportMode.DRIVING,
                            SelectDriving(onModeSelected),
                            Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    }

    /**
     * Each AddressType gets a distinct request code, and onActivityResult must use the same
     * numbers to route the result back. The when has no else branch, so adding an AddressType
     * value stops this from compiling until it gets a code here. A matching branch is also needed
     * below.
     */
    private fun launchSearch(type: AddressType) {
        addressType = type
        val requestCode = when (type) {
            AddressType.COMPANY -> 1001
            AddressType.HOME -> 1002
            AddressType.SCHOOL -> 1003
        }
        // Passes the chosen request code so that the search screen's result comes back tagged with
        // the address slot it belongs to.
        BusSearchActivity.start(this, false, "北京", requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search, or one with no result intent, leaves every stored address unchanged.
        if (resultCode != RESULT_OK || data == null) return

        // Missing extras fall back to their defaults, so a result without coordinates is still
        // stored, at 0.0, 0.0.
        val locationName = data.getStringExtra("location_name") ?: ""
        val latitude = data.getDoubleExtra("latitude", 0.0)
        val longitude = data.getDoubleExtra("longitude", 0.0)
        val address = AddressInfo(latitude, longitude, locationName)

        // Reverses the mapping in launchSearch. For example, a HOME search returns with code 1002
        // and is saved with setAddress(HOME, …). Any other code is ignored.
        when (requestCode) {
            1001 -> viewModel.setAddress(AddressType.COMPANY, address)
            1002 -> viewModel.setAddress(AddressType.HOME, address)
            1003 -> viewModel.setAddress(AddressType.SCHOOL, address)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configures the status bar (fits system windows, dark icons) before the content is set.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init()
        // Set before composition, as a search result can reach onActivityResult before the first
        // frame (after a rotation, say).
        viewModel = ViewModelProvider(this)[AddressViewmodel::class.java]
        // Everything the screen shows is driven by addressScreenContent, which reads its data from
        // the view model passed in here.
        setContent {
            // viewModel() returns the instance scoped to this activity, so each recomposition
            // reassigns the same object.
            viewModel = viewModel() // 绑定ViewModel
            addressScreenContent(viewModel)
        }
    }

    // 全部用Flow收集
    @Composable
    fun addressScreenContent(viewModel: AddressViewmodel) {
        // The no-argument collectAsState exists only for StateFlow, so each value starts from the
        // flow's current value, with no placeholder.
        val transportMode by viewModel.transportModeFlow.collectAsState()
        val companyAddress by viewModel.companyAddressFlow.collectAsState()
        val homeAddress by viewModel.homeAddressFlow.collectAsState()
        val schoolAddress by viewModel.schoolAddressFlow.collectAsState()

        Scaffold(
            topBar = { appBar() }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(top = paddingValues.calculateTopPadding())
                    .verticalScroll(rememberScrollState())
            ) {
                // The mode handler receives the view model, so a selection is stored there and
                // flows back through transportModeFlow.
                transportModeSection(transportMode, TransportModeSelectedHandler(viewModel))
                Spacer(modifier = Modifier.height(20.dp))
                // Add and edit go through the activity, because they start a search for a result.
                // Clearing only needs the view model.
                addressManagementSection(
                    companyAddress, homeAddress, schoolAddress,
                    AddAddressHandler(this@AddressActivity),
                    EditAddressHandler(this@AddressActivity),
                    ClearAddressHandler(viewModel)
                )
                Spacer(modifier = Modifier.height(30.dp))
            }
        }
    }

    /**
     * Turns the three callbacks that take an AddressType into no-argument callbacks for each card,
     * using wrappers named per type. The cards appear in the order company, home, school.
     */
    @Composable
    fun addressManagementSection(
        companyAddress: AddressInfo?,
        homeAddress: AddressInfo?,
        schoolAddress: AddressInfo?,
        onAddAddress: (AddressType) -> Unit,
        onEditAddress: (AddressType) -> Unit,
        onDeleteAddress: (AddressType) -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        ) {
            // A header row with the section title; the second child is an empty Spacer.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "地址管理",
                    color = Color(0xFF1E1E1E),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                addressItemCard(
                    R.mipmap.ic_address_company, "公司", companyAddress, AddressType.COMPANY,
                    ManagementAddCompany(onAddAddress),
                    ManagementEditCompany(onEditAddress),
                    ManagementDeleteCompany(onDeleteAddress)
                )
                addressItemCard(
                    R.mipmap.ic_address_home, "家庭", homeAddress, AddressType.HOME,
                    ManagementAddHome(onAddAddress),
                    ManagementEditHome(onEditAddress),
                    ManagementDeleteHome(onDeleteAddress)
                )
                addressItemCard(
                    R.mipmap.ic_address_school, "学校", schoolAddress, AddressType.SCHOOL,
                    ManagementAddSchool(onAddAddress),
                    ManagementEditSchool(onEditAddress),
                    ManagementDeleteSchool(onDeleteAddress)
                )
            }
        }
    }

    /**
     * With no address, the card shows an add prompt. With one, it shows the destination name plus
     * edit and delete icons. The whole card's click is built from the address and onAddClick
     * together.
     */
    @Composable
    fun addressItemCard(
        iconRes: Int,
        title: String,
        address: AddressInfo?,
        addressType: AddressType,
        onAddClick: () -> Unit,
        onEditClick: () -> Unit,
        onDeleteClick: () -> Unit
    ) {
        // shadow is applied before background so the shadow follows the same 10dp rounded shape as
        // the white fill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(2.dp, RoundedCornerShape(10.dp))
                .background(Color.White, RoundedCornerShape(10.dp))
                .clickable(onClick = AddressItemCardAddClick(address, onAddClick))
                .padding(14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = title,
                    modifier = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // For example, with title "公司" and no address, the text reads "添加公司地址". Long
                    // destination names are cut to one line with an ellipsis.
                    val mainText = if (address == null) "添加$title" + "地址" else address.destinationName
                    Text(
                        text = mainText,
                        color = Color(0xFF1E1E1E),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    if (address == null) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(text = "添加$title" + "地址", color = Color(0xFF1E1E1E), fontSize = 12.sp)
                    }
                }
                // Edit and delete are offered only when an address is stored, since there is
                // nothing to change or clear otherwise.
                if (address != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(18.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon has its own clickable with no ripple, so a tap on it runs
                        // onEditClick rather than the card's click.
                        Image(
                            painter = painterResource(R.mipmap.ic_address_edit),
                            contentDescription = "修改",
                            modifier = Modifier
                                .size(20.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = onEditClick
                                )
                        )
                        // Same setup as the edit icon, but the tap runs onDeleteClick.
                        Image(
                            painter = painterResource(R.mipmap.ic_address_delete),
                            contentDescription = "删除",
                            modifier = Modifier
                                .size(20.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = onDeleteClick
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the view model directly from the application context and renders the full screen
     * content with it.
     */
    @Preview(showSystemUi = false, showBackground = false)
    @Composable
    fun addressPreview() {
        val context = LocalContext.current
        addressScreenContent(AddressViewmodel(context.applicationContext as Application))
    }
}
