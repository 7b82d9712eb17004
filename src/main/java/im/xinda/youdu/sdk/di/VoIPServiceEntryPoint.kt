/*
 * Lets code that Hilt does not inject get IVoIPService from SingletonComponent through this entry
 * point.
 */
package im.xinda.youdu.sdk.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import im.xinda.youdu.bridge.IVoIPService

@EntryPoint
@InstallIn(SingletonComponent::class)
interface VoIPServiceEntryPoint {
    fun getVoIPService(): IVoIPService
}
