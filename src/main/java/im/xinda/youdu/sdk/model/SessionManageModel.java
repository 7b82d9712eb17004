/*
 * Abstract base class with only a public no-argument constructor and no members.
 */
package im.xinda.youdu.sdk.model;

public abstract class SessionManageModel {

    public SessionManageModel() {
    }
}
