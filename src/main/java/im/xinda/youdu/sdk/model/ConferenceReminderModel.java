/*
 * Forwards each conference update whose content type is "url" (compared ignoring case) to the
 * video conference helper as an OpenVidu reminder; other entries are ignored.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.impl.VideoConferenceHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ConferenceInfo;

import java.util.List;

public class ConferenceReminderModel extends YDOpenViduModel {

    private ModelManager conferenceManager;

    protected ConferenceReminderModel(ModelManager conferenceManager) {
        this.conferenceManager = conferenceManager;
    }

    @Override
    public void onConferenceInfoChange(List<ConferenceInfo> conferenceInfoList) {
        for (final ConferenceInfo conferenceInfo : conferenceInfoList) {
            if ("url".equalsIgnoreCase(conferenceInfo.getContentType())) {
                VideoConferenceHelper videoConferenceHelper = YDApiClient.INSTANCE.getVideoConferenceHelper();
                // A missing helper ends the whole method, so no later entries in the same list are
                // forwarded either.
                if (videoConferenceHelper == null) {
                    return;
                }
                videoConferenceHelper.onOpenViduConferenceReminder(conferenceInfo);
            }
        }
    }

}
