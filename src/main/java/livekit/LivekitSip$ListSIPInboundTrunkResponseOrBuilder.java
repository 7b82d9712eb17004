/*
 * Declares no methods beyond MessageLiteOrBuilder; the inbound trunk list response and its Builder
 * both implement it.
 */
package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LivekitSip$ListSIPInboundTrunkResponseOrBuilder extends MessageLiteOrBuilder {
}
