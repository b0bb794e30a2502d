/*
 * Shows a travel-guide screen built in Compose inside a fragment. A coloured header band is drawn
 * behind a transparent Scaffold, which lays a title bar, a search row and a two-column grid of
 * attraction cards over it. The search row opens BusSearchActivity. Tapping a card calls
 * clickAttraction, which picks a detail activity by matching the attraction's exact name. The
 * companion keeps one shared fragment reference, which getOrCreateInstance fills lazily and
 * setInstance can replace.
 */
package com.p.a_b

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment

import coil.compose.AsyncImage

import com.base.scenic.activity.DisneyHongKongDetailActivity
import com.base.scenic.activity.DisneyShangHaiScenicDetailActivity
import com.base.scenic.activity.EditorPicTipsActivity
import com.base.scenic.activity.LeShanScenicDetailActivity
import com.p.a_b.bus.BusSearchActivity
import com.p.a_b.bus.ui.SearchSection
import com.p.a_b.bus.utils.ThemeColors

import model.Attraction
import model.AttractionCatalog

class ViewpointFragment : Fragment() {

    companion object {
        /**
         * Held statically in the companion, so every caller gets the same object until setInstance
         * swaps it; nothing in this class ever sets it back to null.
         */
        private var instance: ViewpointFragment? = null

        /**
         * Returns the same fragment on every call until setInstance replaces it; the `!!` cannot
         * fail because the field was just filled when it was empty.
         */
        fun getOrCreateInstance(): ViewpointFragment {
            if (peekInstance() == null) {
                setInstance(ViewpointFragment())
            }
            return peekInstance()!!
        }

        /**
         * Reads the shared reference without creating one, so it is null until setInstance or
         * getOrCreateInstance has run once.
         */
        fun peekInstance(): ViewpointFragment? {
            return instance
        }

        /**
         * Overwrites any previous instance unconditionally; later getOrCreateInstance calls return
         * this fragment instead of building a new one.
         */
        fun setInstance(fragment: ViewpointFragment) {
            instance = fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext means this only works while the fragment is attached; the MATCH_PARENT
        // params make the Compose tree fill whatever container hosts it.
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                ScreenContent()
            }
        }
    }

    @Composable
    fun ScreenContent() {
        // Captured from the composition so the search click below has a Context for starting
        // BusSearchActivity.
        val context = LocalContext.current

        // Children of this Box stack in order, so the 156dp header is painted first and the
        // transparent Scaffold draws the title and search row on top of its colour.
        Box {
            // 顶部背景
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ThemeColors.primaryColor)
                    .height(156.dp)
            )

            // Only the top value of the Scaffold padding is applied, which keeps content below the
            // top bar; the bottom value is not used.
            Scaffold(
                topBar = { TopAppBar() },
                containerColor = Color.Transparent
            ) { padding ->
                Box(modifier = Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())) {
                    // 应用窗口内边距（状态栏/导航栏）以保证内容在安全区域内
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 10.dp)
                            .systemBarsPadding()
                    ) {
                        SearchSection {
                            BusSearchActivity.start(context)
                        }
                        // Takes the space left in the Column under the search row, and the grid
                        // scrolls within it.
                        HomeContent()
                    }
                }
            }
        }
    }

    @Composable
    fun TopAppBar() {
        // statusBarsPadding is applied before height, so the bar's total height is the status-bar
        // inset plus 50dp, with the title centred in the lower 50dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(50.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "旅行攻略",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    @Composable
    fun HomeContent() {
        // Read on every composition and shown in list order, two cards per row; an odd count
        // leaves the last row with a single card.
        val attractions = AttractionCatalog.attractions

        // Modifier order matters here: the 30dp top padding comes before background, so that strip
        // stays uncoloured and shows what lies behind; the horizontal padding comes after it, so
        // those 20dp margins are white.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(top = 20.dp, bottom = 26.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 30.dp)
                .background(Color.White)
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            items(attractions) { attraction ->
                AttractionListItem(attraction)
            }
        }
    }

    @Composable
    fun AttractionListItem(attraction: Attraction) {
        // The 8dp padding acts as an outer margin outside the shadow and click area, while the
        // final 12dp padding sits inside the white rounded card, so taps on that inner padding
        // still count.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
                .shadow(2.dp, RoundedCornerShape(12.dp))
                .background(Color.White, RoundedCornerShape(12.dp))
                .clickable {
                    clickAttraction(attraction)
                }
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // imageRes is handed to Coil as the model; aspectRatio(1f) makes the image a square as
            // wide as the card, and Crop fills that square without letterboxing.
            AsyncImage(
                model = attraction.imageRes,
                contentDescription = attraction.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            // Long names are cut to one line and end with an ellipsis, so every card keeps the
            // same height.
            Text(
                text = attraction.name,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(start = 0.dp, top = 10.dp)
            )
        }
    }

    // 根据景点名称打开对应的详情页
    private fun clickAttraction(attraction: Attraction) {
        // The match is on the full display name, city prefix included, so any name not listed
        // here, or one spelled slightly differently, does nothing when tapped.
        when (attraction.name) {
            "北京 环球度假区" -> {
                // The general tips activity is told what to show by the "type" extra, which is a
                // short key, not the full name: "北京 环球度假区" sends "环球度假区".
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "环球度假区")
                startActivity(intent)
            }
            "北京 故宫博物院" -> {
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "故宫博物院")
                startActivity(intent)
            }
            "北京 八达岭长城" -> {
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "八达岭长城")
                startActivity(intent)
            }
            "上海 外滩" -> {
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "外滩")
                startActivity(intent)
            }
            "上海 迪士尼度假区" -> {
                // Dedicated detail screens such as this one are started with no extras, so nothing
                // from the attraction is passed on.
                val intent = Intent(context, DisneyShangHaiScenicDetailActivity::class.java)
                startActivity(intent)
            }
            "乐山 峨眉山" -> {
                val intent = Intent(context, LeShanScenicDetailActivity::class.java)
                startActivity(intent)
            }
            "香港 迪士尼乐园" -> {
                val intent = Intent(context, DisneyHongKongDetailActivity::class.java)
                startActivity(intent)
            }
            "杭州 西湖风景名胜区" -> {
                // This key is not just the name with its city removed: "杭州 西湖风景名胜区" sends "西湖", so
                // keys must be copied exactly as the receiving activity expects them.
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "西湖")
                startActivity(intent)
            }
            "九寨沟 九寨沟风景区" -> {
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "九寨沟")
                startActivity(intent)
            }
            "西安 秦始皇陵博物馆（兵马俑）" -> {
                val intent = Intent(context, EditorPicTipsActivity::class.java)
                intent.putExtra("type", "兵马俑")
                startActivity(intent)
            }
        }
    }

    @Preview
    @Composable
    fun DefaultPreview() {
        // Renders the whole screen, including the real catalog data and the header, rather than a
        // stubbed layout.
        ScreenContent()
    }
}
