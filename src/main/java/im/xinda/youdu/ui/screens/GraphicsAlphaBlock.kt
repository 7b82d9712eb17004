/*
 * Graphics-layer block that copies the animatable's current value into the layer alpha, so the
 * layer's opacity follows the animation.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsAlphaBlock(private val animatable: Animatable<Float, AnimationVector1D>) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicLayer: GraphicsLayerScope) {
        graphicLayer.alpha = animatable.value
    }
}
