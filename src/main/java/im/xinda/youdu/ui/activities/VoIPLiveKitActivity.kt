/*
 * Hosts the call screen produced by VoIPLiveKitComposables with Compose.
 */
package im.xinda.youdu.ui.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi

/**
 * The opt-in lets this class use experimental Material, Foundation and Animation APIs without
 * marking each use.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class,
    ExperimentalAnimationApi::class
)
class VoIPLiveKitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            VoIPLiveKitComposables.getLambda()()
        }
    }
}
