package com.alibaba.tcms.request;

import java.io.File;

/** A file an HttpRequest sends as one part of its multipart body. */
public class RequestFile {

	public final File file;

	public RequestFile(File file) {
		this.file = file;
	}
}
