package com.report.helper;

/** The outcome of ReportHelper.uploadAsync: the report SDK's answer. */
public interface UploadCallback {
    void onSuccess(String result);
}
