/*
 * Supplies a composable lambda that shows the VoIP LiveKit screen filling the available space with
 * a fixed title; getLambda returns the single lambda held in a private nested object.
 */
package im.xinda.youdu.ui.activities

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import im.xinda.youdu.ui.screens.VoIPLiveKitScreen

object VoIPLiveKitComposables {

    fun getLambda(): @Composable () -> Unit {
        return VoIPLiveKitLambda.composableLambda
    }

    private object VoIPLiveKitLambda {
        val composableLambda: @Composable () -> Unit = {
            VoIPLiveKitScreen(
                modifier = Modifier.fillMaxSize(),
                title = "通话",
            )
        }
    }

}
