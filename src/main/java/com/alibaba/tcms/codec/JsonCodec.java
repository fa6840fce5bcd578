/*
 * Pairs one value type's conversion to JSON text with its reverse.
 */
package com.alibaba.tcms.codec;

public interface JsonCodec<T> {

    public String serialize(T data);

    public T deserialize(String jsonText);

}
