/*
 * Abstract sender for user feedback (recording, option, message, images, mail, suggestion) and for
 * crash reports, with a static factory returning FeedbackModelImpl.
 */
package im.xinda.youdu.sdk.model;

import java.util.List;

public abstract class YDFeedbackModel {
    public static final String FEEDBACK_NOTIFICATION = "FEEDBACK_NOTIFICATION";

    protected YDFeedbackModel() {
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static YDFeedbackModel created() {
        return new FeedbackModelImpl();
    }

    public abstract void sendFeedBackInfo(String recodingFile, String feedbackOption, String message,  List<String> uploadedImages, String mail, String suggestion);
    public abstract void sendCrashFeedBackInfo(String description, String error);
}
