/*
 * Abstract contract for a model that reports whether it is open and can leave with a reason.
 */
package im.xinda.youdu.sdk.model;

public abstract class YDAgoraModel {


    public abstract boolean isOpen();

    public abstract void leave(AgoraModel.Reason reason);
}
