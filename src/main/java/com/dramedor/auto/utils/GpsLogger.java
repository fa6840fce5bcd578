/*
 * Singleton that turns GPS points into text log files for the logged-in user and later uploads the
 * log files through the OSS client. writeGpsPoints appends the given points to a list kept for the
 * instance's life, reads the product identity from preferences and writes a new, uniquely named
 * file with a header line and one line per point. uploadAllLogs lists the .txt files in the log
 * directory, sorts them by name and sends each one with the stored upload token.
 */
package com.dramedor.auto.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dramedor.auto.api.impl.OSSImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.UploadTokenDao;
import com.dramedor.auto.map.GpsPoint;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import dvr.vallator.com.ait_wifi_lib.util.Preferences;

public class GpsLogger {
	/**
	 * listLogFiles finds the log files again by this suffix.
	 */
	private static String LOG_EXTENSION = ".txt";
	private static String LOG_DIR = AppConstants.APP_ROOT_DIR + "/gpslog";
	private String productType = "0";
	private String productModel = "0";
	private String productSerial = "0";
	private String productFirmware = "0";
	private String productRevision = "0";

	/**
	 * Only ever added to in this class, never cleared, so each new file holds every point received
	 * since the instance was made.
	 */
	private ArrayList<GpsPoint> pointList = new ArrayList<GpsPoint>();

	private static GpsLogger sInstance;

	private GpsLogger() {
	}

	public static GpsLogger getInstance() {
		if (sInstance == null) {
			synchronized (GpsLogger.class) {
				sInstance = new GpsLogger();
			}
		}
		return sInstance;
	}

	public void writeGpsPoints(Context context, ArrayList<GpsPoint> points) {
		// Without a logged-in user nothing is written and the points are not kept, since the user
		// id is part of the file name.
		if (DvrApp.getInstance().loginUser == null) {
			return;
		}
		if (points != null && points.size() > 0) {
			for (int i = 0; i < points.size(); i++) {
				pointList.add(points.get(i));
			}

			FileWriter fw = null;
			try {
				// product_info is split on ':' into type, model, serial, firmware and revision;
				// any field count other than five leaves the previous values, which start as "0".
				String productInfo = Preferences.getString(context, "product_info", "").trim();
				if (productInfo.endsWith("\n")) {
					productInfo.replace("\n", "");
				}
				String[] productInfos = null;
				if (!TextUtils.isEmpty(productInfo)) {
					productInfos = productInfo.split(":");
					if (productInfos.length == 5) {
						productType = productInfos[0];
						productModel = productInfos[1];
						productSerial = productInfos[2];
						productFirmware = productInfos[3];
						productRevision = productInfos[4];
					}
				}
				// File name is type_userId_yyyyMMddHHmmss_n.txt with n in 0..999, so two writes in
				// the same second rarely share a name.
				long now = System.currentTimeMillis();
				String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now));
				Random r = new Random();
				String fileLogString = LOG_DIR + "/" + productType + "_" + DvrApp
						.getInstance().loginUser.userId + "_" + date + "_"
						+ r.nextInt(1000) + LOG_EXTENSION;
				File fileGpsPoints = new File(fileLogString);
				// FileWriter does not create missing directories, so the log directory is made
				// first.
				if (!fileGpsPoints.getParentFile().exists())
					fileGpsPoints.getParentFile().mkdirs(); // 一定要添加这句话
				// The header line is model, serial and revision joined by ", "; the firmware field
				// is read but not written.
				fw = new FileWriter(fileGpsPoints);
				fw.write(productModel + ", ");
				fw.write(productSerial + ", ");
				fw.write(productRevision);
				for (int i = 0; i < pointList.size(); i++) {
					GpsPoint point = pointList.get(i);
					if (point != null) {
						// One point per CRLF line after the header; every field but the last ends
						// in a comma, missing ones are written as 0.
						fw.write("\r\n");
						if (point.getLatitude() != null) {
							fw.write(point.getLatitude() + ",");
						} else {
							fw.write("0,");
						}
						if (point.getLongitude() != null) {
							fw.write(point.getLongitude() + ",");
						} else {
							fw.write("0,");
						}
						if (!Double.isNaN(point.getAltitude())) {
							fw.write(point.getAltitude() + ",");
						} else {
							fw.write("0,");
						}
						if (point.getCourse() != null) {
							fw.write(point.getCourse() + ",");
						} else {
							fw.write("0,");
						}
						if (point.getSpeed() != 0) {
							fw.write(point.getSpeed() + ",");
						} else {
							fw.write("0,");
						}
						// A timestamp needs both the NMEA time and date; they are merged into one
						// Date and printed as yyyyMMddHHmmss, otherwise 0 is written.
						if (point.getTime() != null && point.getDate() != null) {
							net.sf.marineapi.nmea.util.Time time = point.getTime();
							net.sf.marineapi.nmea.util.Date dmyDate = point.getDate();
							fw.write(new SimpleDateFormat("yyyyMMddHHmmss").format(time.toDate(dmyDate.toDate())));
						} else {
							fw.write("0");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fw != null) {
						fw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void init() {
	}

	private String[] listLogFiles() {
		// Creating the directory first means list sees an existing directory; only names ending in
		// .txt are returned.
		File dir = new File(LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.endsWith(LOG_EXTENSION);
			}
		});
	}

	/**
	 * 上传所有log
	 */
	public void uploadAllLogs(Context context) {
		String[] logs = listLogFiles();
		if (logs != null && logs.length > 0) {
			// A TreeSet orders the names lexically, so files go out by product type, then user id,
			// then timestamp text.
			TreeSet<String> files = new TreeSet<>();
			files.addAll(Arrays.asList(logs));
			Iterator<String> itor = files.iterator();
			while (itor.hasNext()) {
				uploadLogFile(context, new File(LOG_DIR, itor.next()));
			}
		}
	}

	private void uploadLogFile(Context context, File file) {
		// Without a stored upload token the file is skipped; otherwise the gps_dvr label, file
		// name and absolute path are passed to uploadCommon.
		LoadUploadTokenOauthOssRsp uploadToken = UploadTokenDao.getInstance().get(context);
		if (uploadToken != null) {
			OSSImpl.getInstance(uploadToken).uploadCommon(context, "gps_dvr",
					file.getName(), file.getAbsolutePath());
		}
	}
}
