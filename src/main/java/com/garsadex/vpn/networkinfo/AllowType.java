/*
 * Holds an address range as two numbers converted by IpUtils.ipToLong, and rejects null or empty
 * endpoints.
 */
package com.garsadex.vpn.networkinfo;

import sdk.common.net.utils.IpUtils;

public class AllowType {
    public long hostFrom;
    public long hostTo;

    public AllowType(String host) {
        // A single address becomes a range whose start and end are equal.
        this(host, host);
    }

    public AllowType(String hostFrom, String hostTo) {
        if (hostFrom == null || hostFrom.equals("") || hostTo == null || hostTo.equals("")) {
            throw new IllegalArgumentException("Invalid hostFrom or hostTo");
        }
        this.hostFrom = IpUtils.ipToLong(hostFrom);
        this.hostTo = IpUtils.ipToLong(hostTo);
    }
}
