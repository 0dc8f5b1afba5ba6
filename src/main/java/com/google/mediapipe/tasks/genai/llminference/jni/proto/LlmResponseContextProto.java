package com.google.mediapipe.tasks.genai.llminference.jni.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LlmResponseContextProto {
  private LlmResponseContextProto() {}

  public static void registerAllExtensions(ExtensionRegistryLite registry) {}

  public static final class LlmResponseContext extends GeneratedMessageLite<
      LlmResponseContext, LlmResponseContext.Builder> implements
      LlmResponseContextOrBuilder {
    private LlmResponseContext() {
      responses_ = emptyProtobufList();
    }
    public static final int RESPONSES_FIELD_NUMBER = 1;
    private Internal.ProtobufList<String> responses_;
    /**
     * <code>repeated string responses = 1;</code>
     * @return A list containing the responses.
     */
    @Override
    public java.util.List<String>
        getResponsesList() {
      return responses_;
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @return The count of responses.
     */
    @Override
    public int getResponsesCount() {
      return responses_.size();
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @param index The index of the element to return.
     * @return The responses at the given index.
     */
    @Override
    public String getResponses(int index) {
      return responses_.get(index);
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the responses at the given index.
     */
    @Override
    public ByteString
        getResponsesBytes(int index) {
      return ByteString.copyFromUtf8(
          responses_.get(index));
    }
    private void ensureResponsesIsMutable() {
      Internal.ProtobufList<String> tmp = responses_;
      // Copy the list unless it is already mutable.
      if (!tmp.isModifiable()) {
        responses_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @param index The index to set the value at.
     * @param value The responses to set.
     */
    private void setResponses(
        int index, String value) {
      value.getClass();
      ensureResponsesIsMutable();
      responses_.set(index, value);
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @param value The responses to add.
     */
    private void addResponses(
        String value) {
      value.getClass();
      ensureResponsesIsMutable();
      responses_.add(value);
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @param values The responses to add.
     */
    private void addAllResponses(
        Iterable<String> values) {
      ensureResponsesIsMutable();
      AbstractMessageLite.addAll(
          values, responses_);
    }
    /**
     * <code>repeated string responses = 1;</code>
     */
    private void clearResponses() {
      responses_ = emptyProtobufList();
    }
    /**
     * <code>repeated string responses = 1;</code>
     * @param value The bytes of the responses to add.
     */
    private void addResponsesBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      ensureResponsesIsMutable();
      responses_.add(value.toStringUtf8());
    }

    public static final int DONE_FIELD_NUMBER = 2;
    private boolean done_;
    /**
     * <code>bool done = 2;</code>
     * @return The done.
     */
    @Override
    public boolean getDone() {
      return done_;
    }
    /**
     * <code>bool done = 2;</code>
     * @param value The done to set.
     */
    private void setDone(boolean value) {
      
      done_ = value;
    }
    /**
     * <code>bool done = 2;</code>
     */
    private void clearDone() {

      done_ = false;
    }

    public static LlmResponseContext parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmResponseContext parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmResponseContext parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmResponseContext parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmResponseContext parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmResponseContext parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmResponseContext parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmResponseContext parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LlmResponseContext parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmResponseContext parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LlmResponseContext parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmResponseContext parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(LlmResponseContext prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          LlmResponseContext, Builder> implements
        LlmResponseContextOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated string responses = 1;</code>
       * @return A list containing the responses.
       */
      @Override
      public java.util.List<String>
          getResponsesList() {
        return java.util.Collections.unmodifiableList(
            ((LlmResponseContext) instance).getResponsesList());
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @return The count of responses.
       */
      @Override
      public int getResponsesCount() {
        return ((LlmResponseContext) instance).getResponsesCount();
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @param index The index of the element to return.
       * @return The responses at the given index.
       */
      @Override
      public String getResponses(int index) {
        return ((LlmResponseContext) instance).getResponses(index);
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @param index The index of the value to return.
       * @return The bytes of the responses at the given index.
       */
      @Override
      public ByteString
          getResponsesBytes(int index) {
        return ((LlmResponseContext) instance).getResponsesBytes(index);
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @param index The index to set the value at.
       * @param value The responses to set.
       * @return This builder for chaining.
       */
      public Builder setResponses(
          int index, String value) {
        copyOnWrite();
        ((LlmResponseContext) instance).setResponses(index, value);
        return this;
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @param value The responses to add.
       * @return This builder for chaining.
       */
      public Builder addResponses(
          String value) {
        copyOnWrite();
        ((LlmResponseContext) instance).addResponses(value);
        return this;
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @param values The responses to add.
       * @return This builder for chaining.
       */
      public Builder addAllResponses(
          Iterable<String> values) {
        copyOnWrite();
        ((LlmResponseContext) instance).addAllResponses(values);
        return this;
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearResponses() {
        copyOnWrite();
        ((LlmResponseContext) instance).clearResponses();
        return this;
      }
      /**
       * <code>repeated string responses = 1;</code>
       * @param value The bytes of the responses to add.
       * @return This builder for chaining.
       */
      public Builder addResponsesBytes(
          ByteString value) {
        copyOnWrite();
        ((LlmResponseContext) instance).addResponsesBytes(value);
        return this;
      }

      /**
       * <code>bool done = 2;</code>
       * @return The done.
       */
      @Override
      public boolean getDone() {
        return ((LlmResponseContext) instance).getDone();
      }
      /**
       * <code>bool done = 2;</code>
       * @param value The done to set.
       * @return This builder for chaining.
       */
      public Builder setDone(boolean value) {
        copyOnWrite();
        ((LlmResponseContext) instance).setDone(value);
        return this;
      }
      /**
       * <code>bool done = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearDone() {
        copyOnWrite();
        ((LlmResponseContext) instance).clearDone();
        return this;
      }
    }
    @Override
    @SuppressWarnings("unchecked")
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new LlmResponseContext();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "responses_",
              "done_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u021a\u0002" +
                "\u0007";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<LlmResponseContext> parser = PARSER;
          if (parser == null) {
            synchronized (LlmResponseContext.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<LlmResponseContext>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final LlmResponseContext DEFAULT_INSTANCE;
    static {
      LlmResponseContext defaultInstance = new LlmResponseContext();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        LlmResponseContext.class, defaultInstance);
    }

    public static LlmResponseContext getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<LlmResponseContext> PARSER;

    public static Parser<LlmResponseContext> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  public interface LlmResponseContextOrBuilder extends
      MessageLiteOrBuilder {

    @Override
    MessageLite getDefaultInstanceForType();

    /**
     * <code>repeated string responses = 1;</code>
     * @return A list containing the responses.
     */
    java.util.List<String>
        getResponsesList();
    /**
     * <code>repeated string responses = 1;</code>
     * @return The count of responses.
     */
    int getResponsesCount();
    /**
     * <code>repeated string responses = 1;</code>
     * @param index The index of the element to return.
     * @return The responses at the given index.
     */
    String getResponses(int index);
    /**
     * <code>repeated string responses = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the responses at the given index.
     */
    ByteString
        getResponsesBytes(int index);

    /**
     * <code>bool done = 2;</code>
     * @return The done.
     */
    boolean getDone();

    @Override
    boolean isInitialized();
  }
}
