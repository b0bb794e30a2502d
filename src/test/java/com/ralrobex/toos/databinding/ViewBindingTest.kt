/*
 * Robolectric tests of two generated binding classes: inflate with attachment builds the layout
 * under the given parent and exposes its TextView as tvText, and bind on a view without tv_text
 * throws a NullPointerException naming the missing id.
 */
package com.ralrobex.toos.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ViewBindingTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun inflateFindsTheTextViewAndAttachesWhenAsked() {
        val parent = LinearLayout(context)
        val binding = LysxComDelaiLuyingsuixingLysxZwirhib34ActivityZmocbh7Binding.inflate(
            LayoutInflater.from(context), parent, true
        )
        binding.tvText.text = "你好"
        // The root's first child is the same TextView that tvText writes to.
        assertEquals("你好", (binding.root.getChildAt(0) as android.widget.TextView).text.toString())
        // Passing true for attachment adds the root to the parent.
        assertSame(binding.root, parent.getChildAt(0))
    }

    @Test
    fun bindWithoutTextViewNamesTheMissingId() {
        val error = runCatching {
            LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding.bind(LinearLayout(context))
        }.exceptionOrNull()
        assertTrue(error is NullPointerException)
        // The message gives the full resource name, with package and type, not just the field
        // name.
        assertEquals("Missing required view with ID: com.delai.luyingsuixing:id/tv_text", error!!.message)
    }
}
