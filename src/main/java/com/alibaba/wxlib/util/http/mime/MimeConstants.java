/*
 * Shared names and values for building MIME parts: three header names, two
 * Content-Transfer-Encoding values, and the JVM default charset, captured once when the class
 * initializes.
 */
package com.alibaba.wxlib.util.http.mime;

import java.nio.charset.Charset;

public final class MimeConstants {
	
	public static final String contentTypeHeader = "Content-Type";
	public static final String contentTransferEncodingHeader = "Content-Transfer-Encoding";
	public static final String contentDispositionHeader = "Content-Disposition";
	
	public static final String encoding8Bit = "8bit";
	public static final String encodingBinary = "binary";
	
	public static final Charset defaultCharset = Charset.defaultCharset();
}
