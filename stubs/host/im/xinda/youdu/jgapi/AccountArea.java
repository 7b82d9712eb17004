// Host side, part of the core's stand-in (see StandInHttp): the area of the account (passwords, devices, QR-code login).
// It answers from the deployment's data (StandInApi.deployment()) and keeps what the jobs change in
// memory for the process.
package im.xinda.youdu.jgapi;

final class AccountArea {
    private AccountArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
    }
}
