/*
 * Adds nothing to MessageLiteOrBuilder; the outbound trunk list request and its Builder both
 * implement it.
 */
package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LivekitSip$ListSIPOutboundTrunkRequestOrBuilder extends MessageLiteOrBuilder {
}
