/*
 * Describes a resource as an address range, a protocol number and a port range parsed from text.
 */
package com.garsadex.vpn.networkinfo;

import sdk.common.net.utils.IpUtils;

public class ResType {
    public long hostFrom;
    public long hostTo;
    public int portStart;
    public int portEnd;
    public int protocol;

    public ResType(String hostFrom, String hostTo, int protocol, String portStart, String portEnd) {
        this.hostFrom = IpUtils.ipToLong(hostFrom);
        this.hostTo = IpUtils.ipToLong(hostTo);
        this.protocol = protocol;
        // Integer.parseInt throws NumberFormatException when a port string is null or not a
        // decimal integer, so construction fails.
        this.portStart = Integer.parseInt(portStart);
        this.portEnd = Integer.parseInt(portEnd);
    }
}
