/*
 * Zips every file under folder, keeping subfolder paths, into the file zipName and posts it as the
 * multipart part "file" to the current environment's URL. A zip failure returns at once with code
 * 201; otherwise the result carries the zip's file name in tip, and success only for HTTP 200,
 * else code 202 with the status (-1 when no answer came).
 */
package com.alibaba.wxlib.log.flow.processor;

import com.alibaba.tcms.env.EnvironmentManager;
import com.alibaba.tcms.request.HttpMethod;
import com.alibaba.tcms.request.HttpRequest;
import com.alibaba.tcms.request.HttpResponse;
import com.alibaba.tcms.request.RequestFile;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The last step of a log or diagnosis flow: zips the files of a folder into zipName and posts the
 * zip (multipart part "file") to the push service's log endpoint. Code 200 when the endpoint took
 * it; 201 when the zip could not be written, 202 when the upload failed.
 */
public class UploadProcessor implements FlowStep {

	private final String zipName;
	private final String folder;

	public UploadProcessor(String zipName, String folder) {
		this.zipName = zipName;
		this.folder = folder;
	}

	@Override
	public String getName() {
		return "upload";
	}

	@Override
	public UploadResult execute() {
		// Starts as code 200; only the failure branches change it.
		UploadResult result = new UploadResult(200);
		File zip = new File(zipName);
		try {
			// Creates missing parent folders, since the FileOutputStream fails if the zip's folder
			// does not exist.
			zip.getParentFile().mkdirs();
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			try {
				addFiles(out, new File(folder), "");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result.code = 201;
			result.message = "zip failed: " + e.getMessage();
			return result;
		}
		Map<String, RequestFile> files = new HashMap<String, RequestFile>();
		files.put("file", new RequestFile(zip));
		String url = EnvironmentManager.getInstance().getEnvironment(SysUtil.getAppContext()).getUrl();
		// An empty params map rather than null, because HttpRequest iterates params without a null
		// check.
		HttpResponse response = new HttpRequest(url, new HashMap<String, String>(), files, HttpMethod.POST).execute();
		result.success = response.isSuccess();
		if (!result.success) {
			result.code = 202;
			result.message = "upload failed: HTTP " + response.getStatusCode();
		}
		result.tip = zip.getName();
		return result;
	}

	/**
	 * Recurses into subfolders, adding their names to prefix: a file sub/a.log under folder
	 * becomes the entry "sub/a.log". A missing folder gives an empty zip, and empty subfolders get
	 * no entry.
	 */
	private static void addFiles(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		byte[] buf = new byte[8192];
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(out, file, prefix + file.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + file.getName()));
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}
}
