/*
 * Copies one file's bytes to another through streams and reports success as a boolean instead of
 * throwing.
 */
package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	
	/**
	 * 复制文件
	 * @param src，源文件
	 * @param dest，目的文件
	 * @return
	 */
	public static boolean copyFile(File src, File dest) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try{
			// Creates dest if it does not exist; an existing dest is truncated when
			// FileOutputStream opens it.
			dest.createNewFile();
			in = new FileInputStream(src);
			if (in != null) {
				out = new FileOutputStream(dest);
				byte[] buf = new byte[1024];
				int len;
				// Reads up to 1024 bytes per pass until read returns -1, and writes only the len
				// bytes actually read.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
				// The finally block still closes both streams before this true is returned; any
				// IOException falls through to false.
				return true;
			}
		}catch(IOException e){
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
				}
			}
		}
		return false;
	}
}
