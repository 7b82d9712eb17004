// Host side, part of the core's stand-in (see StandInHttp): the area of the organisation and its users (departments, users, user details, the enterprise's name, favourite departments and contacts).
// It answers from the deployment's data (StandInApi.deployment()) and keeps what the jobs change in
// memory for the process.
package im.xinda.youdu.jgapi;

final class OrgArea {
    private OrgArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
    }
}
