package livekit;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class LivekitSip$ListSIPInboundTrunkResponse extends GeneratedMessageLite<LivekitSip$ListSIPInboundTrunkResponse, LivekitSip$ListSIPInboundTrunkResponse.Builder> implements LivekitSip$ListSIPInboundTrunkResponseOrBuilder {
    private static final LivekitSip$ListSIPInboundTrunkResponse DEFAULT_INSTANCE = new LivekitSip$ListSIPInboundTrunkResponse();
    public static final int ITEMS_FIELD_NUMBER = 1;
    private static volatile Parser<LivekitSip$ListSIPInboundTrunkResponse> PARSER;
    private Internal.ProtobufList<LivekitSip$SIPInboundTrunkInfo> items_ = GeneratedMessageLite.emptyProtobufList();

    private LivekitSip$ListSIPInboundTrunkResponse() {
    }

    public List<LivekitSip$SIPInboundTrunkInfo> getItemsList() {
        return this.items_;
    }

    public List<? extends LivekitSip$SIPInboundTrunkInfoOrBuilder> getItemsOrBuilderList() {
        return this.items_;
    }

    public int getItemsCount() {
        return this.items_.size();
    }

    public LivekitSip$SIPInboundTrunkInfo getItems(int index) {
        return this.items_.get(index);
    }

    public LivekitSip$SIPInboundTrunkInfoOrBuilder getItemsOrBuilder(int index) {
        return this.items_.get(index);
    }

    private void ensureItemsIsMutable() {
        Internal.ProtobufList<LivekitSip$SIPInboundTrunkInfo> protobufList = this.items_;
        if (!protobufList.isModifiable()) {
            this.items_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    private void setItems(int idx, LivekitSip$SIPInboundTrunkInfo value) {
        if (value != null) {
            ensureItemsIsMutable();
            this.items_.set(idx, value);
            return;
        }
        throw new NullPointerException();
    }

    private void addItems(LivekitSip$SIPInboundTrunkInfo value) {
        if (value != null) {
            ensureItemsIsMutable();
            this.items_.add(value);
            return;
        }
        throw new NullPointerException();
    }

    private void addItems(int idx, LivekitSip$SIPInboundTrunkInfo value) {
        if (value != null) {
            ensureItemsIsMutable();
            this.items_.add(idx, value);
            return;
        }
        throw new NullPointerException();
    }

    private void addAllItems(Iterable<? extends LivekitSip$SIPInboundTrunkInfo> values) {
        ensureItemsIsMutable();
        AbstractMessageLite.addAll((Iterable) values, (List) this.items_);
    }

    private void clearItems() {
        this.items_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removeItems(int idx) {
        ensureItemsIsMutable();
        this.items_.remove(idx);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(InputStream input) throws IOException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(CodedInputStream input) throws IOException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LivekitSip$ListSIPInboundTrunkResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(LivekitSip$ListSIPInboundTrunkResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LivekitSip$ListSIPInboundTrunkResponse, Builder> implements LivekitSip$ListSIPInboundTrunkResponseOrBuilder {
        private Builder() {
            super(LivekitSip$ListSIPInboundTrunkResponse.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LivekitSip$ListSIPInboundTrunkResponse();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"items_", LivekitSip$SIPInboundTrunkInfo.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case GET_PARSER:
                Parser<LivekitSip$ListSIPInboundTrunkResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (LivekitSip$ListSIPInboundTrunkResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(LivekitSip$ListSIPInboundTrunkResponse.class, DEFAULT_INSTANCE);
    }

    public static LivekitSip$ListSIPInboundTrunkResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<LivekitSip$ListSIPInboundTrunkResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
