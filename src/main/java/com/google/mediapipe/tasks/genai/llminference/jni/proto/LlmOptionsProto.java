package com.google.mediapipe.tasks.genai.llminference.jni.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class LlmOptionsProto {
  private LlmOptionsProto() {
  }

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static final class LlmSessionConfig extends
      GeneratedMessageLite implements LlmSessionConfigOrBuilder {
    private LlmSessionConfig() {
    }

    private int bitField0_;
    public static final int TOPK_FIELD_NUMBER = 1;
    private int topk_;

    public boolean hasTopk() {
      return (bitField0_ & 0x00000001) != 0;
    }

    public int getTopk() {
      return topk_;
    }

    private void setTopk(int value) {
      bitField0_ |= 0x00000001;
      topk_ = value;
    }

    private void clearTopk() {
      bitField0_ = (bitField0_ & ~0x00000001);
      topk_ = 0;
    }

    public static final int TOPP_FIELD_NUMBER = 2;
    private float topp_;

    public boolean hasTopp() {
      return (bitField0_ & 0x00000002) != 0;
    }

    public float getTopp() {
      return topp_;
    }

    private void setTopp(float value) {
      bitField0_ |= 0x00000002;
      topp_ = value;
    }

    private void clearTopp() {
      bitField0_ = (bitField0_ & ~0x00000002);
      topp_ = 0F;
    }

    public static final int TEMPERATURE_FIELD_NUMBER = 3;
    private float temperature_;

    public boolean hasTemperature() {
      return (bitField0_ & 0x00000004) != 0;
    }

    public float getTemperature() {
      return temperature_;
    }

    private void setTemperature(float value) {
      bitField0_ |= 0x00000004;
      temperature_ = value;
    }

    private void clearTemperature() {
      bitField0_ = (bitField0_ & ~0x00000004);
      temperature_ = 0F;
    }

    public static final int RANDOM_SEED_FIELD_NUMBER = 4;
    private int randomSeed_;

    public boolean hasRandomSeed() {
      return (bitField0_ & 0x00000008) != 0;
    }

    public int getRandomSeed() {
      return randomSeed_;
    }

    private void setRandomSeed(int value) {
      bitField0_ |= 0x00000008;
      randomSeed_ = value;
    }

    private void clearRandomSeed() {
      bitField0_ = (bitField0_ & ~0x00000008);
      randomSeed_ = 0;
    }

    public static final int LORA_PATH_FIELD_NUMBER = 5;
    private String loraPath_ = "";

    public boolean hasLoraPath() {
      return (bitField0_ & 0x00000010) != 0;
    }

    public String getLoraPath() {
      return loraPath_;
    }

    public ByteString getLoraPathBytes() {
      return ByteString.copyFromUtf8(loraPath_);
    }

    private void setLoraPath(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000010;
    loraPath_ = value;
    }

    private void setLoraPathBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      loraPath_ = value.toStringUtf8();
      bitField0_ |= 0x00000010;
    }

    private void clearLoraPath() {
      bitField0_ = (bitField0_ & ~0x00000010);
      loraPath_ = getDefaultInstance().getLoraPath();
    }

    public static final int GRAPH_CONFIG_FIELD_NUMBER = 6;
    private GraphConfig graphConfig_;

    public boolean hasGraphConfig() {
      return (bitField0_ & 0x00000020) != 0;
    }

    public GraphConfig getGraphConfig() {
      return graphConfig_ == null ? GraphConfig.getDefaultInstance() : graphConfig_;
    }

    private void setGraphConfig(GraphConfig value) {
      value.getClass();
  graphConfig_ = value;
      bitField0_ |= 0x00000020;
      }

    private void mergeGraphConfig(GraphConfig value) {
      value.getClass();
      if (graphConfig_ != null &&
          graphConfig_ != GraphConfig.getDefaultInstance()) {
        graphConfig_ = (GraphConfig) ((GraphConfig.Builder) GraphConfig.newBuilder(graphConfig_)
            .mergeFrom(value)).buildPartial();
      } else {
        graphConfig_ = value;
      }
      bitField0_ |= 0x00000020;
    }

    private void clearGraphConfig() {  graphConfig_ = null;
      bitField0_ = (bitField0_ & ~0x00000020);
      }

    public static final int CONSTRAINT_HANDLE_FIELD_NUMBER = 7;
    private long constraintHandle_;

    public boolean hasConstraintHandle() {
      return (bitField0_ & 0x00000040) != 0;
    }

    public long getConstraintHandle() {
      return constraintHandle_;
    }

    private void setConstraintHandle(long value) {
      bitField0_ |= 0x00000040;
      constraintHandle_ = value;
    }

    private void clearConstraintHandle() {
      bitField0_ = (bitField0_ & ~0x00000040);
      constraintHandle_ = 0L;
    }

    public static final int PROMPT_TEMPLATES_FIELD_NUMBER = 8;
    private PromptTemplates promptTemplates_;

    public boolean hasPromptTemplates() {
      return (bitField0_ & 0x00000080) != 0;
    }

    public PromptTemplates getPromptTemplates() {
      return promptTemplates_ == null ? PromptTemplates.getDefaultInstance() : promptTemplates_;
    }

    private void setPromptTemplates(PromptTemplates value) {
      value.getClass();
  promptTemplates_ = value;
      bitField0_ |= 0x00000080;
      }

    private void mergePromptTemplates(PromptTemplates value) {
      value.getClass();
      if (promptTemplates_ != null &&
          promptTemplates_ != PromptTemplates.getDefaultInstance()) {
        promptTemplates_ = (PromptTemplates) ((PromptTemplates.Builder) PromptTemplates.newBuilder(promptTemplates_)
            .mergeFrom(value)).buildPartial();
      } else {
        promptTemplates_ = value;
      }
      bitField0_ |= 0x00000080;
    }

    private void clearPromptTemplates() {  promptTemplates_ = null;
      bitField0_ = (bitField0_ & ~0x00000080);
      }

    public static LlmSessionConfig parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmSessionConfig parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmSessionConfig parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmSessionConfig parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmSessionConfig parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmSessionConfig parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmSessionConfig parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmSessionConfig parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LlmSessionConfig parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmSessionConfig parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LlmSessionConfig parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmSessionConfig parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(LlmSessionConfig prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder
        implements LlmSessionConfigOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public boolean hasTopk() {
        return ((LlmSessionConfig) instance).hasTopk();
      }

      public int getTopk() {
        return ((LlmSessionConfig) instance).getTopk();
      }

      public Builder setTopk(int value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setTopk(value);
        return this;
      }

      public Builder clearTopk() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearTopk();
        return this;
      }

      public boolean hasTopp() {
        return ((LlmSessionConfig) instance).hasTopp();
      }

      public float getTopp() {
        return ((LlmSessionConfig) instance).getTopp();
      }

      public Builder setTopp(float value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setTopp(value);
        return this;
      }

      public Builder clearTopp() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearTopp();
        return this;
      }

      public boolean hasTemperature() {
        return ((LlmSessionConfig) instance).hasTemperature();
      }

      public float getTemperature() {
        return ((LlmSessionConfig) instance).getTemperature();
      }

      public Builder setTemperature(float value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setTemperature(value);
        return this;
      }

      public Builder clearTemperature() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearTemperature();
        return this;
      }

      public boolean hasRandomSeed() {
        return ((LlmSessionConfig) instance).hasRandomSeed();
      }

      public int getRandomSeed() {
        return ((LlmSessionConfig) instance).getRandomSeed();
      }

      public Builder setRandomSeed(int value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setRandomSeed(value);
        return this;
      }

      public Builder clearRandomSeed() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearRandomSeed();
        return this;
      }

      public boolean hasLoraPath() {
        return ((LlmSessionConfig) instance).hasLoraPath();
      }

      public String getLoraPath() {
        return ((LlmSessionConfig) instance).getLoraPath();
      }

      public ByteString getLoraPathBytes() {
        return ((LlmSessionConfig) instance).getLoraPathBytes();
      }

      public Builder setLoraPath(String value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setLoraPath(value);
        return this;
      }

      public Builder setLoraPathBytes(ByteString value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setLoraPathBytes(value);
        return this;
      }

      public Builder clearLoraPath() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearLoraPath();
        return this;
      }

      public boolean hasGraphConfig() {
        return ((LlmSessionConfig) instance).hasGraphConfig();
      }

      public GraphConfig getGraphConfig() {
        return ((LlmSessionConfig) instance).getGraphConfig();
      }

      public Builder setGraphConfig(GraphConfig value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setGraphConfig(value);
        return this;
      }
      public Builder setGraphConfig(
          GraphConfig.Builder builderForValue) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setGraphConfig((GraphConfig) builderForValue.build());
        return this;
      }

      public Builder mergeGraphConfig(GraphConfig value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).mergeGraphConfig(value);
        return this;
      }

      public Builder clearGraphConfig() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearGraphConfig();
        return this;
      }

      public boolean hasConstraintHandle() {
        return ((LlmSessionConfig) instance).hasConstraintHandle();
      }

      public long getConstraintHandle() {
        return ((LlmSessionConfig) instance).getConstraintHandle();
      }

      public Builder setConstraintHandle(long value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setConstraintHandle(value);
        return this;
      }

      public Builder clearConstraintHandle() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearConstraintHandle();
        return this;
      }

      public boolean hasPromptTemplates() {
        return ((LlmSessionConfig) instance).hasPromptTemplates();
      }

      public PromptTemplates getPromptTemplates() {
        return ((LlmSessionConfig) instance).getPromptTemplates();
      }

      public Builder setPromptTemplates(PromptTemplates value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setPromptTemplates(value);
        return this;
      }
      public Builder setPromptTemplates(
          PromptTemplates.Builder builderForValue) {
        copyOnWrite();
        ((LlmSessionConfig) instance).setPromptTemplates((PromptTemplates) builderForValue.build());
        return this;
      }

      public Builder mergePromptTemplates(PromptTemplates value) {
        copyOnWrite();
        ((LlmSessionConfig) instance).mergePromptTemplates(value);
        return this;
      }

      public Builder clearPromptTemplates() {
        copyOnWrite();
        ((LlmSessionConfig) instance).clearPromptTemplates();
        return this;
      }

    }
    @Override
    @SuppressWarnings({"dynamic", "unchecked", "incomplete-switch"})
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0: {
          // Memoized initialization state: always initialized.
          return (byte) 1;
        }
        case 1: {
          return null;
        }
        case 2: {
          // Field layout used by the schema-based parser and serializer.
          Object[] objects = {"bitField0_", "topk_", "topp_", "temperature_", "randomSeed_", "loraPath_",
              "graphConfig_", "constraintHandle_", "promptTemplates_"};
          String info =
              "\0\b\0\u0001\u0001\b\b\0\0\0\u0001\u100b\0\u0002\u1001\u0001\u0003\u1001\u0002\u0004\u100b\u0003\u0005\u1208\u0004\u0006\u1009\u0005\u0007\u1003\u0006\b\u1009\u0007";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case 3: {
          return new LlmSessionConfig();
        }
        case 4: {
          return new Builder();
        }
        case 5: {
          return DEFAULT_INSTANCE;
        }
        case 6: {
          Parser<LlmSessionConfig> _parser = PARSER;
          if (_parser == null) {
            synchronized (LlmSessionConfig.class) {
              _parser = PARSER;
              if (_parser == null) {
                _parser =
                    new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                PARSER = _parser;
              }
            }
          }
          return _parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final LlmSessionConfig DEFAULT_INSTANCE;
    static {
      LlmSessionConfig defaultInstance = new LlmSessionConfig();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        LlmSessionConfig.class, defaultInstance);
    }

    public static LlmSessionConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<LlmSessionConfig> PARSER;

    public static Parser<LlmSessionConfig> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

  public static final class GraphConfig extends
      GeneratedMessageLite implements GraphConfigOrBuilder {
    private GraphConfig() {
    }

    private int bitField0_;
    public static final int INCLUDE_TOKEN_COST_CALCULATOR_FIELD_NUMBER = 1;
    private boolean includeTokenCostCalculator_;

    public boolean hasIncludeTokenCostCalculator() {
      return (bitField0_ & 0x00000001) != 0;
    }

    public boolean getIncludeTokenCostCalculator() {
      return includeTokenCostCalculator_;
    }

    private void setIncludeTokenCostCalculator(boolean value) {
      bitField0_ |= 0x00000001;
      includeTokenCostCalculator_ = value;
    }

    private void clearIncludeTokenCostCalculator() {
      bitField0_ = (bitField0_ & ~0x00000001);
      includeTokenCostCalculator_ = false;
    }

    public static final int ENABLE_VISION_MODALITY_FIELD_NUMBER = 2;
    private boolean enableVisionModality_;

    public boolean hasEnableVisionModality() {
      return (bitField0_ & 0x00000002) != 0;
    }

    public boolean getEnableVisionModality() {
      return enableVisionModality_;
    }

    private void setEnableVisionModality(boolean value) {
      bitField0_ |= 0x00000002;
      enableVisionModality_ = value;
    }

    private void clearEnableVisionModality() {
      bitField0_ = (bitField0_ & ~0x00000002);
      enableVisionModality_ = false;
    }

    public static final int ENABLE_AUDIO_MODALITY_FIELD_NUMBER = 3;
    private boolean enableAudioModality_;

    public boolean hasEnableAudioModality() {
      return (bitField0_ & 0x00000004) != 0;
    }

    public boolean getEnableAudioModality() {
      return enableAudioModality_;
    }

    private void setEnableAudioModality(boolean value) {
      bitField0_ |= 0x00000004;
      enableAudioModality_ = value;
    }

    private void clearEnableAudioModality() {
      bitField0_ = (bitField0_ & ~0x00000004);
      enableAudioModality_ = false;
    }

    public static GraphConfig parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GraphConfig parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GraphConfig parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GraphConfig parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GraphConfig parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GraphConfig parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GraphConfig parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GraphConfig parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GraphConfig parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GraphConfig parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GraphConfig parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GraphConfig parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GraphConfig prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder
        implements GraphConfigOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public boolean hasIncludeTokenCostCalculator() {
        return ((GraphConfig) instance).hasIncludeTokenCostCalculator();
      }

      public boolean getIncludeTokenCostCalculator() {
        return ((GraphConfig) instance).getIncludeTokenCostCalculator();
      }

      public Builder setIncludeTokenCostCalculator(boolean value) {
        copyOnWrite();
        ((GraphConfig) instance).setIncludeTokenCostCalculator(value);
        return this;
      }

      public Builder clearIncludeTokenCostCalculator() {
        copyOnWrite();
        ((GraphConfig) instance).clearIncludeTokenCostCalculator();
        return this;
      }

      public boolean hasEnableVisionModality() {
        return ((GraphConfig) instance).hasEnableVisionModality();
      }

      public boolean getEnableVisionModality() {
        return ((GraphConfig) instance).getEnableVisionModality();
      }

      public Builder setEnableVisionModality(boolean value) {
        copyOnWrite();
        ((GraphConfig) instance).setEnableVisionModality(value);
        return this;
      }

      public Builder clearEnableVisionModality() {
        copyOnWrite();
        ((GraphConfig) instance).clearEnableVisionModality();
        return this;
      }

      public boolean hasEnableAudioModality() {
        return ((GraphConfig) instance).hasEnableAudioModality();
      }

      public boolean getEnableAudioModality() {
        return ((GraphConfig) instance).getEnableAudioModality();
      }

      public Builder setEnableAudioModality(boolean value) {
        copyOnWrite();
        ((GraphConfig) instance).setEnableAudioModality(value);
        return this;
      }

      public Builder clearEnableAudioModality() {
        copyOnWrite();
        ((GraphConfig) instance).clearEnableAudioModality();
        return this;
      }

    }
    @Override
    @SuppressWarnings({"dynamic", "unchecked", "incomplete-switch"})
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0: {
          // Memoized initialization state: always initialized.
          return (byte) 1;
        }
        case 1: {
          return null;
        }
        case 2: {
          // Field layout used by the schema-based parser and serializer.
          Object[] objects = {"bitField0_", "includeTokenCostCalculator_", "enableVisionModality_",
              "enableAudioModality_"};
          String info =
              "\0\u0003\0\u0001\u0001\u0003\u0003\0\0\0\u0001\u1007\0\u0002\u1007\u0001\u0003\u1007\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case 3: {
          return new GraphConfig();
        }
        case 4: {
          return new Builder();
        }
        case 5: {
          return DEFAULT_INSTANCE;
        }
        case 6: {
          Parser<GraphConfig> _parser = PARSER;
          if (_parser == null) {
            synchronized (GraphConfig.class) {
              _parser = PARSER;
              if (_parser == null) {
                _parser =
                    new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                PARSER = _parser;
              }
            }
          }
          return _parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final GraphConfig DEFAULT_INSTANCE;
    static {
      GraphConfig defaultInstance = new GraphConfig();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        GraphConfig.class, defaultInstance);
    }

    public static GraphConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<GraphConfig> PARSER;

    public static Parser<GraphConfig> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

  }

  public interface GraphConfigOrBuilder
      extends MessageLiteOrBuilder {

    boolean hasIncludeTokenCostCalculator();
    boolean getIncludeTokenCostCalculator();

    boolean hasEnableVisionModality();
    boolean getEnableVisionModality();

    boolean hasEnableAudioModality();
    boolean getEnableAudioModality();
  }
  public static final class PromptTemplates extends
      GeneratedMessageLite implements PromptTemplatesOrBuilder {
    private PromptTemplates() {
    }

    private int bitField0_;
    public static final int USER_PREFIX_FIELD_NUMBER = 1;
    private String userPrefix_ = "";

    public boolean hasUserPrefix() {
      return (bitField0_ & 0x00000001) != 0;
    }

    public String getUserPrefix() {
      return userPrefix_;
    }

    public ByteString getUserPrefixBytes() {
      return ByteString.copyFromUtf8(userPrefix_);
    }

    private void setUserPrefix(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000001;
    userPrefix_ = value;
    }

    private void setUserPrefixBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      userPrefix_ = value.toStringUtf8();
      bitField0_ |= 0x00000001;
    }

    private void clearUserPrefix() {
      bitField0_ = (bitField0_ & ~0x00000001);
      userPrefix_ = getDefaultInstance().getUserPrefix();
    }

    public static final int USER_SUFFIX_FIELD_NUMBER = 2;
    private String userSuffix_ = "";

    public boolean hasUserSuffix() {
      return (bitField0_ & 0x00000002) != 0;
    }

    public String getUserSuffix() {
      return userSuffix_;
    }

    public ByteString getUserSuffixBytes() {
      return ByteString.copyFromUtf8(userSuffix_);
    }

    private void setUserSuffix(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000002;
    userSuffix_ = value;
    }

    private void setUserSuffixBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      userSuffix_ = value.toStringUtf8();
      bitField0_ |= 0x00000002;
    }

    private void clearUserSuffix() {
      bitField0_ = (bitField0_ & ~0x00000002);
      userSuffix_ = getDefaultInstance().getUserSuffix();
    }

    public static final int MODEL_PREFIX_FIELD_NUMBER = 3;
    private String modelPrefix_ = "";

    public boolean hasModelPrefix() {
      return (bitField0_ & 0x00000004) != 0;
    }

    public String getModelPrefix() {
      return modelPrefix_;
    }

    public ByteString getModelPrefixBytes() {
      return ByteString.copyFromUtf8(modelPrefix_);
    }

    private void setModelPrefix(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000004;
    modelPrefix_ = value;
    }

    private void setModelPrefixBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      modelPrefix_ = value.toStringUtf8();
      bitField0_ |= 0x00000004;
    }

    private void clearModelPrefix() {
      bitField0_ = (bitField0_ & ~0x00000004);
      modelPrefix_ = getDefaultInstance().getModelPrefix();
    }

    public static final int MODEL_SUFFIX_FIELD_NUMBER = 4;
    private String modelSuffix_ = "";

    public boolean hasModelSuffix() {
      return (bitField0_ & 0x00000008) != 0;
    }

    public String getModelSuffix() {
      return modelSuffix_;
    }

    public ByteString getModelSuffixBytes() {
      return ByteString.copyFromUtf8(modelSuffix_);
    }

    private void setModelSuffix(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000008;
    modelSuffix_ = value;
    }

    private void setModelSuffixBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      modelSuffix_ = value.toStringUtf8();
      bitField0_ |= 0x00000008;
    }

    private void clearModelSuffix() {
      bitField0_ = (bitField0_ & ~0x00000008);
      modelSuffix_ = getDefaultInstance().getModelSuffix();
    }

    public static final int SYSTEM_PREFIX_FIELD_NUMBER = 5;
    private String systemPrefix_ = "";

    public boolean hasSystemPrefix() {
      return (bitField0_ & 0x00000010) != 0;
    }

    public String getSystemPrefix() {
      return systemPrefix_;
    }

    public ByteString getSystemPrefixBytes() {
      return ByteString.copyFromUtf8(systemPrefix_);
    }

    private void setSystemPrefix(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000010;
    systemPrefix_ = value;
    }

    private void setSystemPrefixBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      systemPrefix_ = value.toStringUtf8();
      bitField0_ |= 0x00000010;
    }

    private void clearSystemPrefix() {
      bitField0_ = (bitField0_ & ~0x00000010);
      systemPrefix_ = getDefaultInstance().getSystemPrefix();
    }

    public static final int SYSTEM_SUFFIX_FIELD_NUMBER = 6;
    private String systemSuffix_ = "";

    public boolean hasSystemSuffix() {
      return (bitField0_ & 0x00000020) != 0;
    }

    public String getSystemSuffix() {
      return systemSuffix_;
    }

    public ByteString getSystemSuffixBytes() {
      return ByteString.copyFromUtf8(systemSuffix_);
    }

    private void setSystemSuffix(
        String value) {
      value.getClass();
    bitField0_ |= 0x00000020;
    systemSuffix_ = value;
    }

    private void setSystemSuffixBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      systemSuffix_ = value.toStringUtf8();
      bitField0_ |= 0x00000020;
    }

    private void clearSystemSuffix() {
      bitField0_ = (bitField0_ & ~0x00000020);
      systemSuffix_ = getDefaultInstance().getSystemSuffix();
    }

    public static PromptTemplates parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static PromptTemplates parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PromptTemplates parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static PromptTemplates parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PromptTemplates parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static PromptTemplates parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PromptTemplates parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static PromptTemplates parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static PromptTemplates parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static PromptTemplates parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static PromptTemplates parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static PromptTemplates parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(PromptTemplates prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder
        implements PromptTemplatesOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public boolean hasUserPrefix() {
        return ((PromptTemplates) instance).hasUserPrefix();
      }

      public String getUserPrefix() {
        return ((PromptTemplates) instance).getUserPrefix();
      }

      public ByteString getUserPrefixBytes() {
        return ((PromptTemplates) instance).getUserPrefixBytes();
      }

      public Builder setUserPrefix(String value) {
        copyOnWrite();
        ((PromptTemplates) instance).setUserPrefix(value);
        return this;
      }

      public Builder setUserPrefixBytes(ByteString value) {
        copyOnWrite();
        ((PromptTemplates) instance).setUserPrefixBytes(value);
        return this;
      }

      public Builder clearUserPrefix() {
        copyOnWrite();
        ((PromptTemplates) instance).clearUserPrefix();
        return this;
      }

      public boolean hasUserSuffix() {
        return ((PromptTemplates) instance).hasUserSuffix();
      }

      public String getUserSuffix() {
        return ((PromptTemplates) instance).getUserSuffix();
      }

      public ByteString getUserSuffixBytes() {
        return ((PromptTemplates) instance).getUserSuffixBytes();
      }

      public Builder setUserSuffix(String value) {
        copyOnWrite();
        ((PromptTemplates) instance).setUserSuffix(value);
        return this;
      }

      public Builder setUserSuffixBytes(ByteString value) {
        copyOnWrite();
        ((PromptTemplates) instance).setUserSuffixBytes(value);
        return this;
      }

      public Builder clearUserSuffix() {
        copyOnWrite();
        ((PromptTemplates) instance).clearUserSuffix();
        return this;
      }

      public boolean hasModelPrefix() {
        return ((PromptTemplates) instance).hasModelPrefix();
      }

      public String getModelPrefix() {
        return ((PromptTemplates) instance).getModelPrefix();
      }

      public ByteString getModelPrefixBytes() {
        return ((PromptTemplates) instance).getModelPrefixBytes();
      }

      public Builder setModelPrefix(String value) {
        copyOnWrite();
        ((PromptTemplates) instance).setModelPrefix(value);
        return this;
      }

      public Builder setModelPrefixBytes(ByteString value) {
        copyOnWrite();
        ((PromptTemplates) instance).setModelPrefixBytes(value);
        return this;
      }

      public Builder clearModelPrefix() {
        copyOnWrite();
        ((PromptTemplates) instance).clearModelPrefix();
        return this;
      }

      public boolean hasModelSuffix() {
        return ((PromptTemplates) instance).hasModelSuffix();
      }

      public String getModelSuffix() {
        return ((PromptTemplates) instance).getModelSuffix();
      }

      public ByteString getModelSuffixBytes() {
        return ((PromptTemplates) instance).getModelSuffixBytes();
      }

      public Builder setModelSuffix(String value) {
        copyOnWrite();
        ((PromptTemplates) instance).setModelSuffix(value);
        return this;
      }

      public Builder setModelSuffixBytes(ByteString value) {
        copyOnWrite();
        ((PromptTemplates) instance).setModelSuffixBytes(value);
        return this;
      }

      public Builder clearModelSuffix() {
        copyOnWrite();
        ((PromptTemplates) instance).clearModelSuffix();
        return this;
      }

      public boolean hasSystemPrefix() {
        return ((PromptTemplates) instance).hasSystemPrefix();
      }

      public String getSystemPrefix() {
        return ((PromptTemplates) instance).getSystemPrefix();
      }

      public ByteString getSystemPrefixBytes() {
        return ((PromptTemplates) instance).getSystemPrefixBytes();
      }

      public Builder setSystemPrefix(String value) {
        copyOnWrite();
        ((PromptTemplates) instance).setSystemPrefix(value);
        return this;
      }

      public Builder setSystemPrefixBytes(ByteString value) {
        copyOnWrite();
        ((PromptTemplates) instance).setSystemPrefixBytes(value);
        return this;
      }

      public Builder clearSystemPrefix() {
        copyOnWrite();
        ((PromptTemplates) instance).clearSystemPrefix();
        return this;
      }

      public boolean hasSystemSuffix() {
        return ((PromptTemplates) instance).hasSystemSuffix();
      }

      public String getSystemSuffix() {
        return ((PromptTemplates) instance).getSystemSuffix();
      }

      public ByteString getSystemSuffixBytes() {
        return ((PromptTemplates) instance).getSystemSuffixBytes();
      }

      public Builder setSystemSuffix(String value) {
        copyOnWrite();
        ((PromptTemplates) instance).setSystemSuffix(value);
        return this;
      }

      public Builder setSystemSuffixBytes(ByteString value) {
        copyOnWrite();
        ((PromptTemplates) instance).setSystemSuffixBytes(value);
        return this;
      }

      public Builder clearSystemSuffix() {
        copyOnWrite();
        ((PromptTemplates) instance).clearSystemSuffix();
        return this;
      }

    }
    @Override
    @SuppressWarnings({"dynamic", "unchecked", "incomplete-switch"})
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0: {
          // Memoized initialization state: always initialized.
          return (byte) 1;
        }
        case 1: {
          return null;
        }
        case 2: {
          // Field layout used by the schema-based parser and serializer.
          Object[] objects = {"bitField0_", "userPrefix_", "userSuffix_", "modelPrefix_", "modelSuffix_",
              "systemPrefix_", "systemSuffix_"};
          String info =
              "\0\u0006\0\u0001\u0001\u0006\u0006\0\0\0\u0001\u1208\0\u0002\u1208\u0001\u0003\u1208\u0002\u0004\u1208\u0003\u0005\u1208\u0004\u0006\u1208\u0005";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case 3: {
          return new PromptTemplates();
        }
        case 4: {
          return new Builder();
        }
        case 5: {
          return DEFAULT_INSTANCE;
        }
        case 6: {
          Parser<PromptTemplates> _parser = PARSER;
          if (_parser == null) {
            synchronized (PromptTemplates.class) {
              _parser = PARSER;
              if (_parser == null) {
                _parser =
                    new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                PARSER = _parser;
              }
            }
          }
          return _parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final PromptTemplates DEFAULT_INSTANCE;
    static {
      PromptTemplates defaultInstance = new PromptTemplates();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        PromptTemplates.class, defaultInstance);
    }

    public static PromptTemplates getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<PromptTemplates> PARSER;

    public static Parser<PromptTemplates> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

  }

  public interface PromptTemplatesOrBuilder
      extends MessageLiteOrBuilder {

    boolean hasUserPrefix();
    String getUserPrefix();
    ByteString
         getUserPrefixBytes();

    boolean hasUserSuffix();
    String getUserSuffix();
    ByteString
         getUserSuffixBytes();

    boolean hasModelPrefix();
    String getModelPrefix();
    ByteString
         getModelPrefixBytes();

    boolean hasModelSuffix();
    String getModelSuffix();
    ByteString
         getModelSuffixBytes();

    boolean hasSystemPrefix();
    String getSystemPrefix();
    ByteString
         getSystemPrefixBytes();

    boolean hasSystemSuffix();
    String getSystemSuffix();
    ByteString
         getSystemSuffixBytes();
  }
  }

  public interface LlmSessionConfigOrBuilder
      extends MessageLiteOrBuilder {

    boolean hasTopk();
    int getTopk();

    boolean hasTopp();
    float getTopp();

    boolean hasTemperature();
    float getTemperature();

    boolean hasRandomSeed();
    int getRandomSeed();

    boolean hasLoraPath();
    String getLoraPath();
    ByteString
         getLoraPathBytes();

    boolean hasGraphConfig();
    LlmSessionConfig.GraphConfig getGraphConfig();

    boolean hasConstraintHandle();
    long getConstraintHandle();

    boolean hasPromptTemplates();
    LlmSessionConfig.PromptTemplates getPromptTemplates();
  }
  public static final class LlmModelSettings extends
      GeneratedMessageLite implements LlmModelSettingsOrBuilder {
    private LlmModelSettings() {
    }

    private int bitField0_;
    public static final int MODEL_PATH_FIELD_NUMBER = 1;
    private String modelPath_ = "";

    public String getModelPath() {
      return modelPath_;
    }

    public ByteString getModelPathBytes() {
      return ByteString.copyFromUtf8(modelPath_);
    }

    private void setModelPath(
        String value) {
      value.getClass();
    modelPath_ = value;
    }

    private void setModelPathBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      modelPath_ = value.toStringUtf8();
    }

    private void clearModelPath() {
      modelPath_ = getDefaultInstance().getModelPath();
    }

    public static final int CACHE_DIR_FIELD_NUMBER = 2;
    private String cacheDir_ = "";

    public String getCacheDir() {
      return cacheDir_;
    }

    public ByteString getCacheDirBytes() {
      return ByteString.copyFromUtf8(cacheDir_);
    }

    private void setCacheDir(
        String value) {
      value.getClass();
    cacheDir_ = value;
    }

    private void setCacheDirBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      cacheDir_ = value.toStringUtf8();
    }

    private void clearCacheDir() {
      cacheDir_ = getDefaultInstance().getCacheDir();
    }

    public static final int SEQUENCE_BATCH_SIZE_FIELD_NUMBER = 3;
    private int sequenceBatchSize_;

    public int getSequenceBatchSize() {
      return sequenceBatchSize_;
    }

    private void setSequenceBatchSize(int value) {
      sequenceBatchSize_ = value;
    }

    private void clearSequenceBatchSize() {
      sequenceBatchSize_ = 0;
    }

    public static final int NUM_DECODE_STEPS_PER_SYNC_FIELD_NUMBER = 4;
    private int numDecodeStepsPerSync_;

    public int getNumDecodeStepsPerSync() {
      return numDecodeStepsPerSync_;
    }

    private void setNumDecodeStepsPerSync(int value) {
      numDecodeStepsPerSync_ = value;
    }

    private void clearNumDecodeStepsPerSync() {
      numDecodeStepsPerSync_ = 0;
    }

    public static final int MAX_TOKENS_FIELD_NUMBER = 5;
    private int maxTokens_;

    public int getMaxTokens() {
      return maxTokens_;
    }

    private void setMaxTokens(int value) {
      maxTokens_ = value;
    }

    private void clearMaxTokens() {
      maxTokens_ = 0;
    }

    public static final int NUMBER_OF_SUPPORTED_LORA_RANKS_FIELD_NUMBER = 6;
    private int numberOfSupportedLoraRanks_;

    public int getNumberOfSupportedLoraRanks() {
      return numberOfSupportedLoraRanks_;
    }

    private void setNumberOfSupportedLoraRanks(int value) {
      numberOfSupportedLoraRanks_ = value;
    }

    private void clearNumberOfSupportedLoraRanks() {
      numberOfSupportedLoraRanks_ = 0;
    }

    public static final int SUPPORTED_LORA_RANKS_FIELD_NUMBER = 7;
    private Internal.IntList supportedLoraRanks_ = emptyIntList();
    @Override
    public List<Integer> getSupportedLoraRanksList() {
      return supportedLoraRanks_;
    }
    @Override
    public int getSupportedLoraRanksCount() {
      return supportedLoraRanks_.size();
    }
    @Override
    public int getSupportedLoraRanks(int index) {
      return supportedLoraRanks_.getInt(index);
    }
    private void setSupportedLoraRanks(
        int index, int value) {
      ensureSupportedLoraRanksIsMutable();
      Internal.IntList ranks = supportedLoraRanks_;
      // Element update done in place: mutability and bounds are checked first.
      ranks.setInt(index, value);
    }
    private void addSupportedLoraRanks(int value) {
      ensureSupportedLoraRanksIsMutable();
supportedLoraRanks_.addInt(value);  
    }
    private void addAllSupportedLoraRanks(
        Iterable<? extends Integer> values) {
      ensureSupportedLoraRanksIsMutable();
      AbstractMessageLite.addAll(
          values, supportedLoraRanks_);
    }
    private void clearSupportedLoraRanks() {
      supportedLoraRanks_ = emptyIntList();
    }
    private void ensureSupportedLoraRanksIsMutable() {
      Internal.IntList tmp = supportedLoraRanks_;
      if (!tmp.isModifiable()) {
        supportedLoraRanks_ = GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private int supportedLoraRanksMemoizedSerializedSize = -1;

    public static final int MAX_TOP_K_FIELD_NUMBER = 8;
    private int maxTopK_;

    public int getMaxTopK() {
      return maxTopK_;
    }

    private void setMaxTopK(int value) {
      maxTopK_ = value;
    }

    private void clearMaxTopK() {
      maxTopK_ = 0;
    }

    public static final int VISION_MODEL_SETTINGS_FIELD_NUMBER = 9;
    private VisionModelSettings visionModelSettings_;

    public boolean hasVisionModelSettings() {
      return (bitField0_ & 0x00000001) != 0;
    }

    public VisionModelSettings getVisionModelSettings() {
      return visionModelSettings_ == null ? VisionModelSettings.getDefaultInstance() : visionModelSettings_;
    }

    private void setVisionModelSettings(VisionModelSettings value) {
      value.getClass();
  visionModelSettings_ = value;
      bitField0_ |= 0x00000001;
      }

    private void mergeVisionModelSettings(VisionModelSettings value) {
      value.getClass();
      if (visionModelSettings_ != null &&
          visionModelSettings_ != VisionModelSettings.getDefaultInstance()) {
        visionModelSettings_ = (VisionModelSettings) ((VisionModelSettings.Builder) VisionModelSettings.newBuilder(visionModelSettings_)
            .mergeFrom(value)).buildPartial();
      } else {
        visionModelSettings_ = value;
      }
      bitField0_ |= 0x00000001;
    }

    private void clearVisionModelSettings() {  visionModelSettings_ = null;
      bitField0_ = (bitField0_ & ~0x00000001);
      }

    public static final int LLM_PREFERRED_BACKEND_FIELD_NUMBER = 11;
    private int llmPreferredBackend_;

    public boolean hasLlmPreferredBackend() {
      return (bitField0_ & 0x00000004) != 0;
    }

    public LlmPreferredBackend getLlmPreferredBackend() {
      LlmPreferredBackend result = LlmPreferredBackend.forNumber(llmPreferredBackend_);
      return result == null ? LlmPreferredBackend.UNRECOGNIZED : result;
    }

    public int getLlmPreferredBackendValue() {
      return llmPreferredBackend_;
    }

    private void setLlmPreferredBackendValue(int value) {
      bitField0_ |= 0x00000004;
      llmPreferredBackend_ = value;
    }
    private void setLlmPreferredBackend(
        LlmPreferredBackend value) {
      llmPreferredBackend_ = value.getNumber();
      bitField0_ |= 0x00000004;
      
    }

    private void clearLlmPreferredBackend() {
      bitField0_ = (bitField0_ & ~0x00000004);
      llmPreferredBackend_ = 0;
    }

    public static final int MAX_NUM_IMAGES_FIELD_NUMBER = 12;
    private int maxNumImages_;

    public int getMaxNumImages() {
      return maxNumImages_;
    }

    private void setMaxNumImages(int value) {
      maxNumImages_ = value;
    }

    private void clearMaxNumImages() {
      maxNumImages_ = 0;
    }

    public static final int AUDIO_MODEL_SETTINGS_FIELD_NUMBER = 13;
    private AudioModelSettings audioModelSettings_;

    public boolean hasAudioModelSettings() {
      return (bitField0_ & 0x00000002) != 0;
    }

    public AudioModelSettings getAudioModelSettings() {
      return audioModelSettings_ == null ? AudioModelSettings.getDefaultInstance() : audioModelSettings_;
    }

    private void setAudioModelSettings(AudioModelSettings value) {
      value.getClass();
  audioModelSettings_ = value;
      bitField0_ |= 0x00000002;
      }

    private void mergeAudioModelSettings(AudioModelSettings value) {
      value.getClass();
      if (audioModelSettings_ != null &&
          audioModelSettings_ != AudioModelSettings.getDefaultInstance()) {
        audioModelSettings_ = (AudioModelSettings) ((AudioModelSettings.Builder) AudioModelSettings.newBuilder(audioModelSettings_)
            .mergeFrom(value)).buildPartial();
      } else {
        audioModelSettings_ = value;
      }
      bitField0_ |= 0x00000002;
    }

    private void clearAudioModelSettings() {  audioModelSettings_ = null;
      bitField0_ = (bitField0_ & ~0x00000002);
      }

    public static LlmModelSettings parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmModelSettings parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmModelSettings parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmModelSettings parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmModelSettings parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LlmModelSettings parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LlmModelSettings parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmModelSettings parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LlmModelSettings parseFrom(CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmModelSettings parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LlmModelSettings parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static LlmModelSettings parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(LlmModelSettings prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder
        implements LlmModelSettingsOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public String getModelPath() {
        return ((LlmModelSettings) instance).getModelPath();
      }

      public ByteString getModelPathBytes() {
        return ((LlmModelSettings) instance).getModelPathBytes();
      }

      public Builder setModelPath(String value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setModelPath(value);
        return this;
      }

      public Builder setModelPathBytes(ByteString value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setModelPathBytes(value);
        return this;
      }

      public Builder clearModelPath() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearModelPath();
        return this;
      }

      public String getCacheDir() {
        return ((LlmModelSettings) instance).getCacheDir();
      }

      public ByteString getCacheDirBytes() {
        return ((LlmModelSettings) instance).getCacheDirBytes();
      }

      public Builder setCacheDir(String value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setCacheDir(value);
        return this;
      }

      public Builder setCacheDirBytes(ByteString value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setCacheDirBytes(value);
        return this;
      }

      public Builder clearCacheDir() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearCacheDir();
        return this;
      }

      public int getSequenceBatchSize() {
        return ((LlmModelSettings) instance).getSequenceBatchSize();
      }

      public Builder setSequenceBatchSize(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setSequenceBatchSize(value);
        return this;
      }

      public Builder clearSequenceBatchSize() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearSequenceBatchSize();
        return this;
      }

      public int getNumDecodeStepsPerSync() {
        return ((LlmModelSettings) instance).getNumDecodeStepsPerSync();
      }

      public Builder setNumDecodeStepsPerSync(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setNumDecodeStepsPerSync(value);
        return this;
      }

      public Builder clearNumDecodeStepsPerSync() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearNumDecodeStepsPerSync();
        return this;
      }

      public int getMaxTokens() {
        return ((LlmModelSettings) instance).getMaxTokens();
      }

      public Builder setMaxTokens(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setMaxTokens(value);
        return this;
      }

      public Builder clearMaxTokens() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearMaxTokens();
        return this;
      }

      public int getNumberOfSupportedLoraRanks() {
        return ((LlmModelSettings) instance).getNumberOfSupportedLoraRanks();
      }

      public Builder setNumberOfSupportedLoraRanks(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setNumberOfSupportedLoraRanks(value);
        return this;
      }

      public Builder clearNumberOfSupportedLoraRanks() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearNumberOfSupportedLoraRanks();
        return this;
      }

      @Override
      public List<Integer> getSupportedLoraRanksList() {
        return Collections.unmodifiableList(
            ((LlmModelSettings) instance).getSupportedLoraRanksList());
      }
      @Override
      public int getSupportedLoraRanksCount() {
        return ((LlmModelSettings) instance).getSupportedLoraRanksCount();
      }
      @Override
      public int getSupportedLoraRanks(int index) {
        return ((LlmModelSettings) instance).getSupportedLoraRanks(index);
      }
      public Builder setSupportedLoraRanks(
          int index, int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setSupportedLoraRanks(index, value);
        return this;
      }
      public Builder addSupportedLoraRanks(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).addSupportedLoraRanks(value);
        return this;
      }
      public Builder addAllSupportedLoraRanks(
          Iterable<? extends Integer> values) {
        copyOnWrite();
        ((LlmModelSettings) instance).addAllSupportedLoraRanks(values);
        return this;
      }
      public Builder clearSupportedLoraRanks() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearSupportedLoraRanks();
        return this;
      }

      public int getMaxTopK() {
        return ((LlmModelSettings) instance).getMaxTopK();
      }

      public Builder setMaxTopK(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setMaxTopK(value);
        return this;
      }

      public Builder clearMaxTopK() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearMaxTopK();
        return this;
      }

      public boolean hasVisionModelSettings() {
        return ((LlmModelSettings) instance).hasVisionModelSettings();
      }

      public VisionModelSettings getVisionModelSettings() {
        return ((LlmModelSettings) instance).getVisionModelSettings();
      }

      public Builder setVisionModelSettings(VisionModelSettings value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setVisionModelSettings(value);
        return this;
      }
      public Builder setVisionModelSettings(
          VisionModelSettings.Builder builderForValue) {
        copyOnWrite();
        ((LlmModelSettings) instance).setVisionModelSettings((VisionModelSettings) builderForValue.build());
        return this;
      }

      public Builder mergeVisionModelSettings(VisionModelSettings value) {
        copyOnWrite();
        ((LlmModelSettings) instance).mergeVisionModelSettings(value);
        return this;
      }

      public Builder clearVisionModelSettings() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearVisionModelSettings();
        return this;
      }

      public boolean hasLlmPreferredBackend() {
        return ((LlmModelSettings) instance).hasLlmPreferredBackend();
      }

      public int getLlmPreferredBackendValue() {
        return ((LlmModelSettings) instance).getLlmPreferredBackendValue();
      }

      public LlmPreferredBackend getLlmPreferredBackend() {
        return ((LlmModelSettings) instance).getLlmPreferredBackend();
      }

      public Builder setLlmPreferredBackendValue(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setLlmPreferredBackendValue(value);
        return this;
      }
      
      public Builder setLlmPreferredBackend(LlmPreferredBackend value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setLlmPreferredBackend(value);
        return this;
      }

      public Builder clearLlmPreferredBackend() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearLlmPreferredBackend();
        return this;
      }

      public int getMaxNumImages() {
        return ((LlmModelSettings) instance).getMaxNumImages();
      }

      public Builder setMaxNumImages(int value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setMaxNumImages(value);
        return this;
      }

      public Builder clearMaxNumImages() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearMaxNumImages();
        return this;
      }

      public boolean hasAudioModelSettings() {
        return ((LlmModelSettings) instance).hasAudioModelSettings();
      }

      public AudioModelSettings getAudioModelSettings() {
        return ((LlmModelSettings) instance).getAudioModelSettings();
      }

      public Builder setAudioModelSettings(AudioModelSettings value) {
        copyOnWrite();
        ((LlmModelSettings) instance).setAudioModelSettings(value);
        return this;
      }
      public Builder setAudioModelSettings(
          AudioModelSettings.Builder builderForValue) {
        copyOnWrite();
        ((LlmModelSettings) instance).setAudioModelSettings((AudioModelSettings) builderForValue.build());
        return this;
      }

      public Builder mergeAudioModelSettings(AudioModelSettings value) {
        copyOnWrite();
        ((LlmModelSettings) instance).mergeAudioModelSettings(value);
        return this;
      }

      public Builder clearAudioModelSettings() {
        copyOnWrite();
        ((LlmModelSettings) instance).clearAudioModelSettings();
        return this;
      }

    }
    @Override
    @SuppressWarnings({"dynamic", "unchecked", "incomplete-switch"})
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0: {
          // Memoized initialization state: always initialized.
          return (byte) 1;
        }
        case 1: {
          return null;
        }
        case 2: {
          // Field layout used by the schema-based parser and serializer.
          Object[] objects = {"bitField0_", "modelPath_", "cacheDir_", "sequenceBatchSize_",
              "numDecodeStepsPerSync_", "maxTokens_", "numberOfSupportedLoraRanks_",
              "supportedLoraRanks_", "maxTopK_", "visionModelSettings_", "llmPreferredBackend_",
              "maxNumImages_", "audioModelSettings_"};
          String info =
              "\0\f\0\u0001\u0001\r\f\0\u0001\0\u0001\u0208\u0002\u0208\u0003\u000b\u0004\u000b\u0005\u000b\u0006\u000b\u0007+\b\u000b\t\u1009\0\u000b\u100c\u0002\f\u000b\r\u1009\u0001";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case 3: {
          return new LlmModelSettings();
        }
        case 4: {
          return new Builder();
        }
        case 5: {
          return DEFAULT_INSTANCE;
        }
        case 6: {
          Parser<LlmModelSettings> _parser = PARSER;
          if (_parser == null) {
            synchronized (LlmModelSettings.class) {
              _parser = PARSER;
              if (_parser == null) {
                _parser =
                    new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                PARSER = _parser;
              }
            }
          }
          return _parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final LlmModelSettings DEFAULT_INSTANCE;
    static {
      LlmModelSettings defaultInstance = new LlmModelSettings();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        LlmModelSettings.class, defaultInstance);
    }

    public static LlmModelSettings getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<LlmModelSettings> PARSER;

    public static Parser<LlmModelSettings> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public interface VisionModelSettingsOrBuilder
        extends MessageLiteOrBuilder {

      boolean hasEncoderPath();
      String getEncoderPath();
      ByteString
           getEncoderPathBytes();

      boolean hasAdapterPath();
      String getAdapterPath();
      ByteString
           getAdapterPathBytes();
    }
    public static final class VisionModelSettings extends
        GeneratedMessageLite implements VisionModelSettingsOrBuilder {
      private VisionModelSettings() {
      }

      private int bitField0_;
      public static final int ENCODER_PATH_FIELD_NUMBER = 1;
      private String encoderPath_ = "";

      public boolean hasEncoderPath() {
        return (bitField0_ & 0x00000001) != 0;
      }

      public String getEncoderPath() {
        return encoderPath_;
      }

      public ByteString getEncoderPathBytes() {
        return ByteString.copyFromUtf8(encoderPath_);
      }

      private void setEncoderPath(
          String value) {
        value.getClass();
      bitField0_ |= 0x00000001;
      encoderPath_ = value;
      }

      private void setEncoderPathBytes(
          ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        encoderPath_ = value.toStringUtf8();
        bitField0_ |= 0x00000001;
      }

      private void clearEncoderPath() {
        bitField0_ = (bitField0_ & ~0x00000001);
        encoderPath_ = getDefaultInstance().getEncoderPath();
      }

      public static final int ADAPTER_PATH_FIELD_NUMBER = 2;
      private String adapterPath_ = "";

      public boolean hasAdapterPath() {
        return (bitField0_ & 0x00000002) != 0;
      }

      public String getAdapterPath() {
        return adapterPath_;
      }

      public ByteString getAdapterPathBytes() {
        return ByteString.copyFromUtf8(adapterPath_);
      }

      private void setAdapterPath(
          String value) {
        value.getClass();
      bitField0_ |= 0x00000002;
      adapterPath_ = value;
      }

      private void setAdapterPathBytes(
          ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        adapterPath_ = value.toStringUtf8();
        bitField0_ |= 0x00000002;
      }

      private void clearAdapterPath() {
        bitField0_ = (bitField0_ & ~0x00000002);
        adapterPath_ = getDefaultInstance().getAdapterPath();
      }

      public static VisionModelSettings parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static VisionModelSettings parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static VisionModelSettings parseFrom(ByteString data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static VisionModelSettings parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static VisionModelSettings parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static VisionModelSettings parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static VisionModelSettings parseFrom(InputStream input)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static VisionModelSettings parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static VisionModelSettings parseFrom(CodedInputStream input)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static VisionModelSettings parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static VisionModelSettings parseDelimitedFrom(InputStream input)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static VisionModelSettings parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
      }
      public static Builder newBuilder(VisionModelSettings prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
      }

      public static final class Builder extends GeneratedMessageLite.Builder
          implements VisionModelSettingsOrBuilder {
        private Builder() {
          super(DEFAULT_INSTANCE);
        }


        public boolean hasEncoderPath() {
          return ((VisionModelSettings) instance).hasEncoderPath();
        }

        public String getEncoderPath() {
          return ((VisionModelSettings) instance).getEncoderPath();
        }

        public ByteString getEncoderPathBytes() {
          return ((VisionModelSettings) instance).getEncoderPathBytes();
        }

        public Builder setEncoderPath(String value) {
          copyOnWrite();
          ((VisionModelSettings) instance).setEncoderPath(value);
          return this;
        }

        public Builder setEncoderPathBytes(ByteString value) {
          copyOnWrite();
          ((VisionModelSettings) instance).setEncoderPathBytes(value);
          return this;
        }

        public Builder clearEncoderPath() {
          copyOnWrite();
          ((VisionModelSettings) instance).clearEncoderPath();
          return this;
        }

        public boolean hasAdapterPath() {
          return ((VisionModelSettings) instance).hasAdapterPath();
        }

        public String getAdapterPath() {
          return ((VisionModelSettings) instance).getAdapterPath();
        }

        public ByteString getAdapterPathBytes() {
          return ((VisionModelSettings) instance).getAdapterPathBytes();
        }

        public Builder setAdapterPath(String value) {
          copyOnWrite();
          ((VisionModelSettings) instance).setAdapterPath(value);
          return this;
        }

        public Builder setAdapterPathBytes(ByteString value) {
          copyOnWrite();
          ((VisionModelSettings) instance).setAdapterPathBytes(value);
          return this;
        }

        public Builder clearAdapterPath() {
          copyOnWrite();
          ((VisionModelSettings) instance).clearAdapterPath();
          return this;
        }

      }
      @Override
      @SuppressWarnings({"dynamic", "unchecked", "incomplete-switch"})
      public final Object dynamicMethod(
          GeneratedMessageLite.MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method.ordinal()) {
          case 0: {
            // Memoized initialization state: always initialized.
            return (byte) 1;
          }
          case 1: {
            return null;
          }
          case 2: {
            // Field layout used by the schema-based parser and serializer.
            Object[] objects = {"bitField0_", "encoderPath_", "adapterPath_"};
            String info =
                "\0\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\u1208\0\u0002\u1208\u0001";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
          }
          case 3: {
            return new VisionModelSettings();
          }
          case 4: {
            return new Builder();
          }
          case 5: {
            return DEFAULT_INSTANCE;
          }
          case 6: {
            Parser<VisionModelSettings> _parser = PARSER;
            if (_parser == null) {
              synchronized (VisionModelSettings.class) {
                _parser = PARSER;
                if (_parser == null) {
                  _parser =
                      new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                  PARSER = _parser;
                }
              }
            }
            return _parser;
          }
          default:
            throw new UnsupportedOperationException();
        }
      }


      private static final VisionModelSettings DEFAULT_INSTANCE;
      static {
        VisionModelSettings defaultInstance = new VisionModelSettings();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
          VisionModelSettings.class, defaultInstance);
      }

      public static VisionModelSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      private static volatile Parser<VisionModelSettings> PARSER;

      public static Parser<VisionModelSettings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
      }

    }

    public interface AudioModelSettingsOrBuilder
        extends MessageLiteOrBuilder {

      boolean hasMaxAudioSequenceLength();
      long getMaxAudioSequenceLength();
    }
    public static final class AudioModelSettings extends
        GeneratedMessageLite implements AudioModelSettingsOrBuilder {
      private AudioModelSettings() {
      }

      private int bitField0_;
      public static final int MAX_AUDIO_SEQUENCE_LENGTH_FIELD_NUMBER = 1;
      private long maxAudioSequenceLength_;

      public boolean hasMaxAudioSequenceLength() {
        return (bitField0_ & 0x00000001) != 0;
      }

      public long getMaxAudioSequenceLength() {
        return maxAudioSequenceLength_;
      }

      private void setMaxAudioSequenceLength(long value) {
        bitField0_ |= 0x00000001;
        maxAudioSequenceLength_ = value;
      }

      private void clearMaxAudioSequenceLength() {
        bitField0_ = (bitField0_ & ~0x00000001);
        maxAudioSequenceLength_ = 0L;
      }

      public static AudioModelSettings parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static AudioModelSettings parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static AudioModelSettings parseFrom(ByteString data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static AudioModelSettings parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static AudioModelSettings parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static AudioModelSettings parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static AudioModelSettings parseFrom(InputStream input)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static AudioModelSettings parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static AudioModelSettings parseFrom(CodedInputStream input)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static AudioModelSettings parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static AudioModelSettings parseDelimitedFrom(InputStream input)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static AudioModelSettings parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
      }
      public static Builder newBuilder(AudioModelSettings prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
      }

      public static final class Builder extends GeneratedMessageLite.Builder
          implements AudioModelSettingsOrBuilder {
        private Builder() {
          super(DEFAULT_INSTANCE);
        }


        public boolean hasMaxAudioSequenceLength() {
          return ((AudioModelSettings) instance).hasMaxAudioSequenceLength();
        }

        public long getMaxAudioSequenceLength() {
          return ((AudioModelSettings) instance).getMaxAudioSequenceLength();
        }

        public Builder setMaxAudioSequenceLength(long value) {
          copyOnWrite();
          ((AudioModelSettings) instance).setMaxAudioSequenceLength(value);
          return this;
        }

        public Builder clearMaxAudioSequenceLength() {
          copyOnWrite();
          ((AudioModelSettings) instance).clearMaxAudioSequenceLength();
          return this;
        }

      }
      @Override
      @SuppressWarnings({"dynamic", "unchecked", "incomplete-switch"})
      public final Object dynamicMethod(
          GeneratedMessageLite.MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method.ordinal()) {
          case 0: {
            // Memoized initialization state: always initialized.
            return (byte) 1;
          }
          case 1: {
            return null;
          }
          case 2: {
            // Field layout used by the schema-based parser and serializer.
            Object[] objects = {"bitField0_", "maxAudioSequenceLength_"};
            String info =
                "\0\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1002\0";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
          }
          case 3: {
            return new AudioModelSettings();
          }
          case 4: {
            return new Builder();
          }
          case 5: {
            return DEFAULT_INSTANCE;
          }
          case 6: {
            Parser<AudioModelSettings> _parser = PARSER;
            if (_parser == null) {
              synchronized (AudioModelSettings.class) {
                _parser = PARSER;
                if (_parser == null) {
                  _parser =
                      new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                  PARSER = _parser;
                }
              }
            }
            return _parser;
          }
          default:
            throw new UnsupportedOperationException();
        }
      }


      private static final AudioModelSettings DEFAULT_INSTANCE;
      static {
        AudioModelSettings defaultInstance = new AudioModelSettings();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
          AudioModelSettings.class, defaultInstance);
      }

      public static AudioModelSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      private static volatile Parser<AudioModelSettings> PARSER;

      public static Parser<AudioModelSettings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
      }

    }


    public enum LlmPreferredBackend implements Internal.EnumLite {
      DEFAULT(0),
      CPU(1),
      GPU(2),
      UNRECOGNIZED(-1),
      ;

      public static final int DEFAULT_VALUE = 0;
      public static final int CPU_VALUE = 1;
      public static final int GPU_VALUE = 2;


      @Override
      public final int getNumber() {
        if (this == UNRECOGNIZED) {
          throw new IllegalArgumentException(
              "Can't get the number of an unknown enum value.");
        }
        return value;
      }

      public static LlmPreferredBackend forNumber(int value) {
        switch (value) {
          case 0: return DEFAULT;
          case 1: return CPU;
          case 2: return GPU;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<LlmPreferredBackend> internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<LlmPreferredBackend> internalValueMap =
          new Internal.EnumLiteMap<LlmPreferredBackend>() {
            @Override
            public LlmPreferredBackend findValueByNumber(int number) {
              return LlmPreferredBackend.forNumber(number);
            }
          };

      public static Internal.EnumVerifier internalGetVerifier() {
        return LlmPreferredBackendVerifier.INSTANCE;
      }

      public static final class LlmPreferredBackendVerifier implements
           Internal.EnumVerifier {
        static final Internal.EnumVerifier INSTANCE = new LlmPreferredBackendVerifier();

        private LlmPreferredBackendVerifier() {
        }

        @Override
        public boolean isInRange(int number) {
          return LlmPreferredBackend.forNumber(number) != null;
        }
      };

      private final int value;

      private LlmPreferredBackend(int value) {
        this.value = value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static LlmPreferredBackend valueOf(int value) {
        return forNumber(value);
      }

    }

  }

  public interface LlmModelSettingsOrBuilder
      extends MessageLiteOrBuilder {

    String getModelPath();
    ByteString
         getModelPathBytes();

    String getCacheDir();
    ByteString
         getCacheDirBytes();

    int getSequenceBatchSize();

    int getNumDecodeStepsPerSync();

    int getMaxTokens();

    int getNumberOfSupportedLoraRanks();

    List<Integer> getSupportedLoraRanksList();
    int getSupportedLoraRanksCount();
    int getSupportedLoraRanks(int index);

    int getMaxTopK();

    boolean hasVisionModelSettings();
    LlmModelSettings.VisionModelSettings getVisionModelSettings();

    boolean hasLlmPreferredBackend();
    int getLlmPreferredBackendValue();
    LlmModelSettings.LlmPreferredBackend getLlmPreferredBackend();

    int getMaxNumImages();

    boolean hasAudioModelSettings();
    LlmModelSettings.AudioModelSettings getAudioModelSettings();
  }
}
