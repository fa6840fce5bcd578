package com.alibaba.wireless.security.open.dynamicdataencrypt;

/**
 * Plain stand-in for the security SDK's encryption component type (the SDK is not rebuilt).
 */
public interface IDynamicDataEncryptComponent {

	String dynamicEncrypt(String value);

	String dynamicDecrypt(String value);
}
