/*
 * Reads the app's label and version once in onCreate and shows them under the logo in a centred
 * column; back closes the page.
 */
package com.cln.setting

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p.a_b.common.R
import com.p.a_b.http.getVersion
import com.p.a_b.weather.TitleBar

/** 关于我们: the logo, the app's name and its version. */
class AboutToolSetActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loadLabel returns a CharSequence from the manifest label, so it is converted to a String
        // for Text.
        val appName = applicationInfo.loadLabel(packageManager).toString()
        val version = getVersion(this)
        setContent {
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                TitleBar("关于我们") { finish() }
                // The logo sits 40 dp below the title bar and is drawn 80 dp square.
                Image(
                    painter = painterResource(id = R.mipmap.ic_logo),
                    contentDescription = "应用图标",
                    modifier = Modifier.padding(top = 40.dp).size(80.dp)
                )
                Text(appName, fontSize = 18.sp, modifier = Modifier.padding(top = 12.dp))
                // The V prefix is added here, in front of getVersion's string as returned.
                Text("版本号V$version", fontSize = 14.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
}
