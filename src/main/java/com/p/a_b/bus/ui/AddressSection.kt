/*
 * Renders a row of three saved-address cards for home, company and school, each of which either
 * opens a route screen or starts an address search. AddressSection collects three address
 * StateFlows from the view model and hands each value to AddressCard with two callbacks.
 * AddressCard decides which callback can fire from whether the address has a non-empty destination
 * name. A named address makes the whole card clickable and starts BusRouteActivity with its
 * coordinates. An unnamed or null one shows only an add button, which launches BusSearchActivity
 * through that slot's caller-supplied launcher, so the search result returns to whoever registered
 * it.
 */
package com.p.a_b.bus.ui

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.app.transit.bus.repository.AddressInfo
import com.app.transit.bus.repository.TransportModeMapper
import com.p.a_b.bus.BusRouteActivity
import com.p.a_b.bus.BusSearchActivity
import com.app.transit.bus.viewmodel.AddressViewmodel
import com.p.a_b.common.R

/**
 * 收藏地址区域 - 纯UI组件
 * 负责显示：家、公司、学校地址
 */
@Composable
fun AddressSection(
    addressViewModel: AddressViewmodel,
    currentCity: String,
    companyLauncher: ActivityResultLauncher<Intent>,
    homeLauncher: ActivityResultLauncher<Intent>,
    schoolLauncher: ActivityResultLauncher<Intent>
) {
    // Captured once per composition and used later inside the click lambdas to build intents and
    // start activities.
    val context = LocalContext.current
    
    // 从 StateFlow 读取地址信息，UI层只负责渲染
    val companyAddress by addressViewModel.companyAddressFlow.collectAsState()
    // A null value means no saved address for that slot, which AddressCard renders as the add
    // button.
    val homeAddress by addressViewModel.homeAddressFlow.collectAsState()
    val schoolAddress by addressViewModel.schoolAddressFlow.collectAsState()
    
    // Each card has weight 1f, so the three split the width left after two 11dp gaps; for example,
    // a 360dp row gives each card (360 - 22) / 3, about 112.7dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top
    ) {
        // In onCardClick, homeAddress is read through the State delegate when the click happens,
        // so the let sees the latest value. The transport mode is read from
        // transportModeFlow.value at that moment rather than collected, so mode changes do not
        // recompose this row but still reach the route screen.
        AddressCard(
            modifier = Modifier.weight(1f),
            title = "家",
            iconRes = R.mipmap.ic_man_main_1_2,
            addressInfo = homeAddress,
            onAddClick = {
                val intent = Intent(context, BusSearchActivity::class.java).apply {
                    // All three slots send identical extras; only the launcher passed to launch
                    // tells the slots apart when the result comes back.
                    putExtra("is_from_location", false)
                    putExtra("current_city", currentCity)
                }
                homeLauncher.launch(intent)
            },
            onCardClick = {
                homeAddress?.let { addr ->
                    BusRouteActivity.start(
                        context = context,
                        destinationLatitude = addr.destinationLatitude,
                        destinationLongitude = addr.destinationLongitude,
                        destinationName = addr.destinationName,
                        transportMode = TransportModeMapper.toModeIndex(addressViewModel.transportModeFlow.value)
                    )
                }
            }
        )
        // The company card is wired the same way as home, using companyLauncher and
        // companyAddress.
        AddressCard(
            modifier = Modifier.weight(1f),
            title = "公司",
            iconRes = R.mipmap.ic_man_main_1_1,
            addressInfo = companyAddress,
            onAddClick = {
                val intent = Intent(context, BusSearchActivity::class.java).apply {
                    putExtra("is_from_location", false)
                    putExtra("current_city", currentCity)
                }
                companyLauncher.launch(intent)
            },
            onCardClick = {
                companyAddress?.let { addr ->
                    BusRouteActivity.start(
                        context = context,
                        destinationLatitude = addr.destinationLatitude,
                        destinationLongitude = addr.destinationLongitude,
                        destinationName = addr.destinationName,
                        transportMode = TransportModeMapper.toModeIndex(addressViewModel.transportModeFlow.value)
                    )
                }
            }
        )
        // The school card follows the same pattern with schoolLauncher and schoolAddress.
        AddressCard(
            modifier = Modifier.weight(1f),
            title = "学校",
            iconRes = R.mipmap.ic_man_main_1_3,
            addressInfo = schoolAddress,
            onAddClick = {
                val intent = Intent(context, BusSearchActivity::class.java).apply {
                    putExtra("is_from_location", false)
                    putExtra("current_city", currentCity)
                }
                schoolLauncher.launch(intent)
            },
            onCardClick = {
                schoolAddress?.let { addr ->
                    BusRouteActivity.start(
                        context = context,
                        destinationLatitude = addr.destinationLatitude,
                        destinationLongitude = addr.destinationLongitude,
                        destinationName = addr.destinationName,
                        transportMode = TransportModeMapper.toModeIndex(addressViewModel.transportModeFlow.value)
                    )
                }
            }
        )
    }
}

/**
 * Shows a title and either the saved destination name or a green add button, with the slot icon on
 * the right. Card clicks and add-button clicks are exclusive, because both use the same test:
 * non-null with a non-empty destinationName.
 */
@Composable
fun AddressCard(
    modifier: Modifier = Modifier,
    title: String,
    iconRes: Int,
    addressInfo: AddressInfo?,
    onAddClick: () -> Unit,
    onCardClick: () -> Unit
) {
    // Because shadow is applied before background, the shadow is drawn outside the white rounded
    // shape. Padding comes after clickable, so the touch area includes the 8dp sides. The card is
    // disabled whenever the add button is visible, since an address with an empty name counts as
    // missing.
    Box(
        modifier = modifier
            .height(58.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(10.dp)
            )
            .background(Color.White, RoundedCornerShape(10.dp))
            .clickable(
                enabled = addressInfo != null && addressInfo.destinationName.isNotEmpty(),
                onClick = onCardClick
            )
            .padding(horizontal = 8.dp, vertical = 0.dp)
    ) {
        // The 74dp height is capped by the Box's 58dp height constraint, so the row is laid out at
        // 58dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(74.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column all the width left after the 50dp icon.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // TextAlign.Center only centers within the text's own width; the column still
                // places the title at the start.
                Text(
                    text = title,
                    color = Color(0xFF171715),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                // This is the same condition as the card's clickable, so a shown name always goes
                // with an enabled card.
                if (addressInfo != null && addressInfo.destinationName.isNotEmpty()) {
                    // Long names are cut to one line with an ellipsis inside a fixed 28dp-high
                    // box.
                    Text(
                        text = addressInfo.destinationName,
                        modifier = Modifier.height(28.dp),
                        color = Color(0xFF666666),
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                } else {
                    // The add button has its own clickable, which is the only active click target
                    // while the card itself is disabled.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color(0xFF4B9A60))
                            .clickable(onClick = onAddClick)
                            .padding(horizontal = 11.dp, vertical = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // This row currently holds only the icon, so the 2dp spacing has no
                        // visible effect.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.Add,
                                modifier = Modifier.size(14.dp),
                                contentDescription = "添加",
                                tint = Color.White
                            )
                        }
                    }
                }
            }

            // The model is a resource id, which Coil loads as a local drawable, and the title
            // doubles as the content description.
            AsyncImage(
                model = iconRes,
                contentDescription = title,
                modifier = Modifier.size(50.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}
