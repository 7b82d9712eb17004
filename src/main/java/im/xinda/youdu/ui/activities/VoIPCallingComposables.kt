/*
 * Supplies a composable lambda that draws the calling page over the full available area on the
 * calling background colour. getLambda hands back the one lambda stored in a private nested
 * object, so every caller gets the same instance.
 */
package im.xinda.youdu.ui.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

import im.xinda.youdu.ui.voip.CallingPage

import im.xinda.youdu.R.color as ColorRes

object VoIPCallingComposables {

    fun getLambda(): @Composable () -> Unit {
        return VoIPCallingLambda.composableLambda
    }

    private object VoIPCallingLambda {
        val composableLambda: @Composable () -> Unit = {
            CallingPage(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(ColorRes.calling_background)),
            )
        }
    }

}
