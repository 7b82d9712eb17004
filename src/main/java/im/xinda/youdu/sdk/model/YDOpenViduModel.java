package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.item.ConferenceInfo;

import java.util.List;

/**
 * Contract for video conference reminders, fed by SessionModelImpl with the conferences of a
 * session.
 */
public abstract class YDOpenViduModel {

    public abstract void onConferenceInfoChange(List<ConferenceInfo> conferenceInfoList);
}
