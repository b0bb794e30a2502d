/*
 * Shows TitleBar over a WebView that loads the page given by the "url" extra; the back arrow
 * finishes the activity.
 */
package com.p.a_b.weather

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** A web page with a title bar: extras "url" (the page) and "title". */
class WeatherWebViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings: an absent url loads an empty address, and an absent
        // title leaves the bar blank.
        val url = intent.getStringExtra("url").orEmpty()
        val title = intent.getStringExtra("title").orEmpty()
        setContent {
            Column(modifier = Modifier.fillMaxSize()) {
                TitleBar(title) { finish() }
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            // With a plain WebViewClient set, links open inside this WebView
                            // instead of being handed to another app.
                            webViewClient = WebViewClient()
                            // Runs in factory, so the page loads once when the view is created,
                            // not on each recomposition.
                            loadUrl(url)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
