/*
 * A feedback form kept entirely in Compose. The typed text is local state, and submit either warns
 * and keeps the page open or thanks the user and closes it.
 */
package com.cln.setting

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p.a_b.weather.TitleBar

/** 意见反馈: a text box and a submit button; empty text is refused, any other is acknowledged. */
class FeedBackSettingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Uses remember, not rememberSaveable, so the text lasts only as long as this
            // composition; a recreated activity starts empty.
            var text by remember { mutableStateOf("") }
            Column(modifier = Modifier.fillMaxSize()) {
                TitleBar("意见反馈") { finish() }
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    placeholder = { Text("请输入您的意见或建议") },
                    modifier = Modifier.fillMaxWidth().height(200.dp).padding(20.dp)
                )
                // Passes the text as it is at the moment of the tap.
                Button(onClick = { submit(text) }, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                    Text("提交")
                }
            }
        }
    }

    private fun submit(text: String) {
        // isBlank treats whitespace-only input as empty, so the page stays open for another try.
        if (text.isBlank()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show()
            // The toast is shown before finish and still appears after the page closes.
            finish()
        }
    }
}
