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

public final class LivekitSip$ListSIPOutboundTrunkRequest extends GeneratedMessageLite<LivekitSip$ListSIPOutboundTrunkRequest, LivekitSip$ListSIPOutboundTrunkRequest.Builder> implements LivekitSip$ListSIPOutboundTrunkRequestOrBuilder {
    private static final LivekitSip$ListSIPOutboundTrunkRequest DEFAULT_INSTANCE = new LivekitSip$ListSIPOutboundTrunkRequest();
    public static final int NUMBERS_FIELD_NUMBER = 2;
    public static final int PAGE_FIELD_NUMBER = 3;
    private static volatile Parser<LivekitSip$ListSIPOutboundTrunkRequest> PARSER = null;
    public static final int TRUNK_IDS_FIELD_NUMBER = 1;
    private LivekitModels$Pagination page_;
    private Internal.ProtobufList<String> numbers_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<String> trunkIds_ = GeneratedMessageLite.emptyProtobufList();

    private LivekitSip$ListSIPOutboundTrunkRequest() {
    }

    public List<String> getTrunkIdsList() {
        return this.trunkIds_;
    }

    public int getTrunkIdsCount() {
        return this.trunkIds_.size();
    }

    public String getTrunkIds(int index) {
        return this.trunkIds_.get(index);
    }

    public ByteString getTrunkIdsBytes(int index) {
        return ByteString.copyFromUtf8(this.trunkIds_.get(index));
    }

    private void ensureTrunkIdsIsMutable() {
        Internal.ProtobufList<String> protobufList = this.trunkIds_;
        if (!protobufList.isModifiable()) {
            this.trunkIds_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    private void setTrunkIds(int idx, String value) {
        if (value != null) {
            ensureTrunkIdsIsMutable();
            this.trunkIds_.set(idx, value);
            return;
        }
        throw new NullPointerException();
    }

    private void addTrunkIds(String value) {
        if (value != null) {
            ensureTrunkIdsIsMutable();
            this.trunkIds_.add(value);
            return;
        }
        throw new NullPointerException();
    }

    private void addAllTrunkIds(Iterable<String> values) {
        ensureTrunkIdsIsMutable();
        AbstractMessageLite.addAll((Iterable) values, (List) this.trunkIds_);
    }

    private void clearTrunkIds() {
        this.trunkIds_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void addTrunkIdsBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        ensureTrunkIdsIsMutable();
        this.trunkIds_.add(value.toStringUtf8());
    }

    public List<String> getNumbersList() {
        return this.numbers_;
    }

    public int getNumbersCount() {
        return this.numbers_.size();
    }

    public String getNumbers(int index) {
        return this.numbers_.get(index);
    }

    public ByteString getNumbersBytes(int index) {
        return ByteString.copyFromUtf8(this.numbers_.get(index));
    }

    private void ensureNumbersIsMutable() {
        Internal.ProtobufList<String> protobufList = this.numbers_;
        if (!protobufList.isModifiable()) {
            this.numbers_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    private void setNumbers(int idx, String value) {
        if (value != null) {
            ensureNumbersIsMutable();
            this.numbers_.set(idx, value);
            return;
        }
        throw new NullPointerException();
    }

    private void addNumbers(String value) {
        if (value != null) {
            ensureNumbersIsMutable();
            this.numbers_.add(value);
            return;
        }
        throw new NullPointerException();
    }

    private void addAllNumbers(Iterable<String> values) {
        ensureNumbersIsMutable();
        AbstractMessageLite.addAll((Iterable) values, (List) this.numbers_);
    }

    private void clearNumbers() {
        this.numbers_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void addNumbersBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        ensureNumbersIsMutable();
        this.numbers_.add(value.toStringUtf8());
    }

    public boolean hasPage() {
        return this.page_ != null;
    }

    public LivekitModels$Pagination getPage() {
        return this.page_ == null ? LivekitModels$Pagination.getDefaultInstance() : this.page_;
    }

    private void setPage(LivekitModels$Pagination value) {
        if (value != null) {
            this.page_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void mergePage(LivekitModels$Pagination value) {
        if (value != null) {
            LivekitModels$Pagination livekitModels$Pagination = this.page_;
            if (livekitModels$Pagination == null || livekitModels$Pagination == LivekitModels$Pagination.getDefaultInstance()) {
                this.page_ = value;
            } else {
                this.page_ = (LivekitModels$Pagination) ((LivekitModels$Pagination.Builder) LivekitModels$Pagination.newBuilder(this.page_).mergeFrom(value)).buildPartial();
            }
        } else {
            throw new NullPointerException();
        }
    }

    private void clearPage() {
        this.page_ = null;
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(InputStream input) throws IOException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseDelimitedFrom(InputStream input) throws IOException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(CodedInputStream input) throws IOException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (LivekitSip$ListSIPOutboundTrunkRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(LivekitSip$ListSIPOutboundTrunkRequest prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LivekitSip$ListSIPOutboundTrunkRequest, Builder> implements LivekitSip$ListSIPOutboundTrunkRequestOrBuilder {
        private Builder() {
            super(LivekitSip$ListSIPOutboundTrunkRequest.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LivekitSip$ListSIPOutboundTrunkRequest();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0002\u0000\u0001\u021a\u0002\u021a\u0003\t", new Object[]{"trunkIds_", "numbers_", "page_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case GET_PARSER:
                Parser<LivekitSip$ListSIPOutboundTrunkRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (LivekitSip$ListSIPOutboundTrunkRequest.class) {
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
        GeneratedMessageLite.registerDefaultInstance(LivekitSip$ListSIPOutboundTrunkRequest.class, DEFAULT_INSTANCE);
    }

    public static LivekitSip$ListSIPOutboundTrunkRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<LivekitSip$ListSIPOutboundTrunkRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
