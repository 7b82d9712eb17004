/*
 * Exposes one composable lambda that shows a full-width VoIP session card only when a remembered
 * flag is true; getLambda returns the single instance held by a private nested object.
 */
package im.xinda.youdu.ui.activities

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import im.xinda.youdu.ui.voip.SessionVoipCard

object ChatActivityComposables {

    fun getLambda(): @Composable () -> Unit {
        return ChatActivityLambda.composableLambda
    }

    private object ChatActivityLambda {
        /**
         * The flag is remembered across recompositions and starts false, so the card stays hidden
         * until it becomes true.
         */
        val composableLambda: @Composable () -> Unit = {
            val rtMeetingState = remember { mutableStateOf(false) }
            if (rtMeetingState.value) {
                SessionVoipCard(modifier = Modifier.fillMaxWidth())
            }
        }
    }

}
