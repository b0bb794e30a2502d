/*
 * Builds guide pages on one composable, ScenicPage, which shows a scrolling title bar with back,
 * an optional cropped picture and one text row per line. EditorPicTipsActivity takes its lines
 * from a string array chosen by the "type" extra. Each ScenicDetailActivity subclass fixes its
 * title, picture and lines at construction and reads the lines from resources in onCreate. Back
 * finishes the activity on every page.
 */
package com.base.scenic.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p.a_b.common.R
import com.p.a_b.weather.TitleBar

/** A guide page: title bar with back, an optional picture and the given lines. */
@Composable
fun ScenicPage(title: String, imageRes: Int?, lines: List<String>, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TitleBar(title, onBack)
        // No picture is drawn when imageRes is null, as on the tips page.
        imageRes?.let {
            Image(
                painter = painterResource(id = it),
                contentDescription = title,
                modifier = Modifier.fillMaxWidth().height(180.dp),
                contentScale = ContentScale.Crop
            )
        }
        // Each string becomes its own padded text row.
        lines.forEach { Text(it, fontSize = 15.sp, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
    }
}

/** The tips for the guide named by the extra "type"; an unknown or missing type has none. */
class EditorPicTipsActivity : ComponentActivity() {
    /**
     * Keys must match the "type" extra exactly.
     */
    private val tips = mapOf(
        "环球度假区" to R.array.tips_universal,
        "故宫博物院" to R.array.tips_palace,
        "八达岭长城" to R.array.tips_great_wall,
        "外滩" to R.array.tips_bund,
        "西湖" to R.array.tips_west_lake,
        "九寨沟" to R.array.tips_jiuzhaigou,
        "兵马俑" to R.array.tips_terracotta
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra("type")
        val lines = tips[type]?.let { resources.getStringArray(it).toList() } ?: listOf("暂无该景点攻略")
        // A missing extra gets a generic title; an unknown one is still shown as the title.
        setContent { ScenicPage(type ?: "旅行攻略", null, lines) { finish() } }
    }
}

/**
 * Takes resource ids rather than strings because an activity can't read resources before it is
 * attached. Each subclass below has a no-argument constructor that passes its fixed ids.
 */
open class ScenicDetailActivity(private val pageTitle: String, private val imageRes: Int, private val linesRes: Int) :
    ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lines = resources.getStringArray(linesRes).toList()
        setContent { ScenicPage(pageTitle, imageRes, lines) { finish() } }
    }
}

class DisneyShangHaiScenicDetailActivity :
    ScenicDetailActivity("上海迪士尼度假区", R.drawable.attraction_disney_shanghai, R.array.detail_disney_shanghai)

class LeShanScenicDetailActivity :
    ScenicDetailActivity("乐山 峨眉山", R.drawable.attraction_emei, R.array.detail_emei)

class DisneyHongKongDetailActivity :
    ScenicDetailActivity("香港迪士尼乐园", R.drawable.attraction_disney_hongkong, R.array.detail_disney_hongkong)
