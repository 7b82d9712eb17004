/*
 * Pairs a drawable with a visibility flag under value equality: two holders are equal when their
 * drawables are equal and their flags match, and hashCode mixes the same two fields.
 */
package app.image

import android.graphics.drawable.Drawable

class DrawableHolder(val drawable: Drawable, val visible: Boolean) {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is DrawableHolder -> drawable == other.drawable && visible == other.visible
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + visible.hashCode()
        return result
    }

}
