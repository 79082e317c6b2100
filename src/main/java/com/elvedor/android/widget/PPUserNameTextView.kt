/*
 * Text view that shortens any text longer than four characters.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

class PPUserNameTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // E.g. "abcdef" becomes "abcd...", while "abcd" and null pass through unchanged.
        super.setText(if ((text?.length ?: 0) > 4) "${
            text?.subSequence(
                0,
                4
            )
        }..." else text, type)
    }
}
