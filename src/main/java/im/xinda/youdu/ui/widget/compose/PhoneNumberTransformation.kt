package im.xinda.youdu.ui.widget.compose

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows a typed mobile number in groups of 3-4-4 ("138 0013 8000"); the text itself stays as typed.
 */
class PhoneNumberTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val shown = StringBuilder()
        for (i in text.text.indices) {
            if (i == 3 || i == 7) shown.append(' ')
            shown.append(text.text[i])
        }
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                offset + (if (offset > 3) 1 else 0) + (if (offset > 7) 1 else 0)

            override fun transformedToOriginal(offset: Int): Int =
                offset - (if (offset > 3) 1 else 0) - (if (offset > 8) 1 else 0)
        }
        return TransformedText(AnnotatedString(shown.toString()), offsetMapping)
    }
}
