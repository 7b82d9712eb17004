/*
 * A completion callback that removes its job from the shared job collection, whatever the cause.
 */
package im.xinda.youdu.sdk.model

import kotlinx.coroutines.Job

internal class LaunchWrapCleanup(private val job: Job):(Throwable?)->Unit{
    override fun invoke(cause: Throwable?) {
        MeetingModel.getJobs().remove(job)
    }
}
