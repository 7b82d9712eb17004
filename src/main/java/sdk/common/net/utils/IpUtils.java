package sdk.common.net.utils;

/**
 * IPv4 addresses as numbers, so that a VPN resource's address range can be compared.
 */
public final class IpUtils {

    private IpUtils() {
    }

    /** "a.b.c.d" as the unsigned number a*2^24 + b*2^16 + c*2^8 + d. */
    public static long ipToLong(String ip) {
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
