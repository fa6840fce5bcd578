/*
 * Maps a message format code to a new payload builder: 2 gives audio, 1 gives image, and any other
 * value gives the base builder.
 */
package com.alibaba.mobileim.channel.payload;

/**
 *
 * PayloadBuilder构建工厂类
 *
 */
public class PayloadBuilderFactory {

    public static PayloadBuilder create(Integer messageFormat) {
        // A null format throws when it is unboxed. Each call returns a fresh builder, so its
        // payload starts empty.
        if (messageFormat.intValue() == 2) { // 语音消息
            return new AudioPayloadBuilder();
        } else if (messageFormat.intValue() == 1) { // 图片消息
            return new ImagePayloadBuilder();
        } else { // 文本、表情消息等其他消息
            return new BasePayloadBuilder();
        }
    }

}
