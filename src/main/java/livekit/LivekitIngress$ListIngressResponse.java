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

public final class LivekitIngress$ListIngressResponse
        extends GeneratedMessageLite<LivekitIngress$ListIngressResponse, LivekitIngress$ListIngressResponse.ListIngressResponseBuilder>
        implements LivekitIngress$ListIngressResponseOrBuilder {

    private static final LivekitIngress$ListIngressResponse DEFAULT_INSTANCE;
    private Internal.ProtobufList<LivekitIngress$IngressInfo> items_ = GeneratedMessageLite.emptyProtobufList();
    private static volatile Parser<LivekitIngress$ListIngressResponse> PARSER;

    // Constructor
    private LivekitIngress$ListIngressResponse() {
    }

    // Static initializer to set default instance
    static {
        LivekitIngress$ListIngressResponse instance = new LivekitIngress$ListIngressResponse();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageLite.registerDefaultInstance(
                LivekitIngress$ListIngressResponse.class,
                instance
        );
    }

    private void addAllItems(Iterable<? extends LivekitIngress$IngressInfo> iterable) {
        ensureItemsIsMutable();
        AbstractMessageLite.addAll(iterable, this.items_);
    }

    private void addItems(LivekitIngress$IngressInfo info) {
        info.getClass();
        ensureItemsIsMutable();
        this.items_.add(info);
    }

    private void addItems(int i, LivekitIngress$IngressInfo info) {
        info.getClass();
        ensureItemsIsMutable();
        this.items_.add(i, info);
    }

    private void clearItems() {
        this.items_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureItemsIsMutable() {
        Internal.ProtobufList<LivekitIngress$IngressInfo> itemsList = this.items_;
        if (!itemsList.isModifiable()) {
            this.items_ = GeneratedMessageLite.mutableCopy(itemsList);
        }
    }

    public static LivekitIngress$ListIngressResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ListIngressResponseBuilder
    newBuilder() {
        return (ListIngressResponseBuilder)
                DEFAULT_INSTANCE.createBuilder();
    }

    public static LivekitIngress$ListIngressResponse
    parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<LivekitIngress$ListIngressResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeItems(int i) {
        ensureItemsIsMutable();
        this.items_.remove(i);
    }

    private void setItems(int i, LivekitIngress$IngressInfo ingressInfo) {
        ingressInfo.getClass();
        ensureItemsIsMutable();
        this.items_.set(i, ingressInfo);
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke methodToInvoke,
            Object arg1,
            Object arg2
    ) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new LivekitIngress$ListIngressResponse();
            case NEW_BUILDER:
                return new ListIngressResponseBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[] {
                        "items_",
                        LivekitIngress$IngressInfo.class
                };
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b",
                        objects
                );
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LivekitIngress$ListIngressResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (LivekitIngress$ListIngressResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                            DEFAULT_INSTANCE
                                    );
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public LivekitIngress$IngressInfo getItems(int i) {
        return this.items_.get(i);
    }

    public int getItemsCount() {
        return this.items_.size();
    }

    public List<LivekitIngress$IngressInfo> getItemsList() {
        return this.items_;
    }

    public LivekitIngress$IngressInfoOrBuilder getItemsOrBuilder(int i) {
        return this.items_.get(i);
    }

    public List<? extends LivekitIngress$IngressInfoOrBuilder> getItemsOrBuilderList() {
        return this.items_;
    }

    public static ListIngressResponseBuilder
    newBuilder(LivekitIngress$ListIngressResponse response) {
        return (ListIngressResponseBuilder)
                DEFAULT_INSTANCE.createBuilder(response);
    }

    public static LivekitIngress$ListIngressResponse
    parseDelimitedFrom(InputStream inputStream,
                       ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE,
                inputStream,
                extensionRegistryLite
        );
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(ByteBuffer byteBuffer,
              ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE,
                byteBuffer,
                extensionRegistryLite
        );
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(ByteString byteString,
              ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(byte[] bytes,
              ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(InputStream inputStream,
              ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE,
                inputStream,
                extensionRegistryLite
        );
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static LivekitIngress$ListIngressResponse
    parseFrom(CodedInputStream codedInputStream,
              ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE,
                codedInputStream,
                extensionRegistryLite
        );
    }

    public static final class ListIngressResponseBuilder
            extends GeneratedMessageLite.Builder<
            LivekitIngress$ListIngressResponse,
            ListIngressResponseBuilder
            >
            implements LivekitIngress$ListIngressResponseOrBuilder {

        private ListIngressResponseBuilder() {
            super(LivekitIngress$ListIngressResponse.DEFAULT_INSTANCE);
        }
    }

    // Protobuf field number of items
    public static final int ITEMS_FIELD_NUMBER = 1;
}
