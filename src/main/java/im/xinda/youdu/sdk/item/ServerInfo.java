/*
 * Classifies a server entry. It counts as enterprise when it has a server or intranet address plus
 * a port, and as cloud when it is not enterprise and has a non-empty numeric buin.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class ServerInfo {

    public String buin;
    public String server;
    public String intranet;
    public String port;
    public String name;

    public boolean intranetValid() {
        return !StringUtils.isEmptyOrNull(intranet);
    }

    public boolean isCloud() {
        // For example, buin "12345" with server and port empty counts as cloud.
        return this.buin != null && !isEnterprise() && DisplayUtils.isNumeric(buin) && buin.length() > 0;
    }

    public boolean isEnterprise() {

        return ((!StringUtils.isEmptyOrNull(this.server)) || (!StringUtils.isEmptyOrNull(intranet)))
                && !StringUtils.isEmptyOrNull(this.port);
    }
}
