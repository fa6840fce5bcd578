/*
 * Decodes image files, byte arrays and content URIs into size-limited bitmaps, optionally rotating
 * them and writing a JPEG copy to a target path. The decode paths work in two passes: a
 * bounds-only decode reads the source size, then a sample size is chosen and a real decode is
 * tried, with a larger sample after an OutOfMemoryError or other failure. After a successful
 * write, the in-memory bitmap is usually recycled and replaced by a fresh decode of the written
 * file. The pure sizing helpers (calculateFitSize, calculateSquareFitSize,
 * calculatePowerOfTwoSample) return scaled and crop sizes that cropScaleBitmap then applies.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.captcha.CaptchaSizer;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Used only as the prefix of the debug log tag in rotateBitmap.
	 */
	private static String TAG = "r";

	public static final String TYPE_GIF = "GIF";
	public static final String TYPE_PNG = "PNG";
	public static final String TYPE_JPG = "JPG";

	/**
	 * .jpg图片保存质量60%
	 */
	public static final int JPEG_QUALITY = 60;

	/**
	 * A fractional scale part above this value rounds the next sample size up in
	 * decodeAndCacheFile. For example, 2.5 becomes 3, but 2.3 stays 2.
	 */
	private static final float ROUNDING_THRESHOLD = 0.4f;// 图片采样的位图计算最小偏差
	/**
	 * Sentinel meaning that calculateSampleSize should ignore that limit.
	 */
	private final static int NO_VALUE = -1;

	/**
	 * 
	 * @param filePath
	 *            原图的路径
	 * @param maxWidth
	 *            期望显示/生成的图片在长边的最大宽度
	 * @param maxHeight
	 *            期望显示/生成的图片在长边的最大高度
	 * @param rotation
	 *            原图的旋转角度
	 * @param targetFilePath
	 *            目标图路径
	 * @param isSave
	 *            是否将图片生成到targetFilePath这个路径
	 */
	public static Bitmap loadScaledBitmapCached(String filePath, int maxWidth, int maxHeight, int rotation,
			String targetFilePath, boolean isSave) {
		Bitmap retBitmap = null;
		// decodeSampledFile has already saved or copied a file to targetFilePath when isSave is
		// true, or copied the source there when it is false.
		Bitmap sampleBitmap = decodeSampledFile(filePath, maxWidth, maxHeight, targetFilePath, isSave);
		if (sampleBitmap == null) {
			return retBitmap;
		}

		// rotateBitmap returns null when rotation is 0, so a null here means either no rotation or
		// a failed rotation, and the sample is then returned as it is.
		retBitmap = rotateBitmap(sampleBitmap, rotation);
		if (retBitmap != null && isSave) {
			BitmapUtil.saveBitmap(targetFilePath, retBitmap, 90);
			// The sample is recycled only when rotation produced a distinct bitmap, so the
			// returned bitmap is never the recycled one.
			if (sampleBitmap != retBitmap) {
				sampleBitmap.recycle();
			}
			return retBitmap;
		} else if (retBitmap != null) {
			return retBitmap;
		} else {
			return sampleBitmap;
		}
	}
	
	/**
	 * Same as loadScaledBitmapCached with isSave forced to true: the decoded sample is always
	 * written to targetFilePath, and a rotated result overwrites it at quality 90.
	 */
	public static Bitmap loadScaledBitmap(String filePath, int maxWidth, int maxHeight, int rotation,
			String targetFilePath) {
		Bitmap retBitmap = null;
		Bitmap sampleBitmap = decodeSampledFile(filePath, maxWidth, maxHeight, targetFilePath, true);
		if (sampleBitmap == null) {
			return retBitmap;
		}

		retBitmap = rotateBitmap(sampleBitmap, rotation);
		if (retBitmap != null) {
			BitmapUtil.saveBitmap(targetFilePath, retBitmap, 90);
			if (sampleBitmap != retBitmap) {
				sampleBitmap.recycle();
			}
			return retBitmap;
		} else {
			return sampleBitmap;
		}
	}

	/**
	 * Returns a bitmap sampled so that the shorter side is at most min(maxWidth, maxHeight) and
	 * the pixel count is at most maxWidth*maxHeight, or null on any failure. It returns null when
	 * the path is null, the file is missing, the file cannot be opened, the bounds decode fails,
	 * or every sample size fails. The input stream is closed on every return path.
	 */
	private static Bitmap decodeSampledFile(String filePath, int maxWidth, int maxHeight, String targetPath,
			boolean createIfNecessary) {
		if (filePath == null) {
			return null;
		}
		// Example: 800 and 1200 give a side limit of 800 and a pixel limit of 960000.
		int requestedSize = Math.min(maxWidth, maxHeight);
		int requestedArea = maxWidth * maxHeight;
		Bitmap bitmap = null;
		FileInputStream input = null;
		FileDescriptor fd = null;

		File sourceFile = new File(filePath);
		if (!sourceFile.exists()) {
			return null;
		}
		BitmapUtil.prepareFile(targetPath);
		try {
			input = new FileInputStream(sourceFile);
			fd = input.getFD();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Bounds-only pass: fills outWidth and outHeight without allocating pixels. A value of -1
		// in either means that the decoder could not read the image.
		Options opts = new Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFileDescriptor(fd, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				input.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				input.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}

		if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
			try {
				input.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}

		// Compute the sample size, rounded up to a power of two (or a multiple of 8)
		int sampleSize = roundSampleSize(opts, requestedSize, requestedArea);
		// The loop tries every integer from sampleSize up to at least 20. For example, a first
		// choice of 4 allows 17 attempts, 4 through 20, while a first choice of 32 allows only
		// one.
		int maxSampleSize = Math.max(sampleSize, 20);

		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPreferredConfig = Config.ARGB_8888;

		// Scan through a few sample sizes (increased on failure) before giving up
		for (int i = sampleSize; i <= maxSampleSize; i++) {
			try {
				// Each failure raises the sample by one rather than doubling it, so the sample
				// sizes tried after the first are not limited to powers of two.
				opts.inSampleSize = i;
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);

				if (bitmap != null) {
					input.close();
					// The saved JPEG at quality 60 is decoded again and returned, so the caller
					// gets the compressed file's pixels, not the decoded ones.
					if (createIfNecessary) {
						BitmapUtil.saveBitmap(targetPath, bitmap, JPEG_QUALITY);
						bitmap.recycle();
						return BitmapUtil.loadBitmap(targetPath);
					} else {
						// Without saving, the original file is copied byte for byte to the target,
						// and the full-quality decoded bitmap is returned.
						FileUtils.copyFile(new File(filePath), new File(targetPath));
						return bitmap;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Try a larger sample size
			} catch (Exception e) {
				e.printStackTrace();
				// Try a larger sample size
			} catch (Throwable e) {
				e.printStackTrace();
				// Try a larger sample size
			}
		}
		try {
			input.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return null;
	}

	/**
	 * Computes decode options for a file without decoding pixels, using the same limits as
	 * decodeSampledFile. It returns null when the bounds cannot be read. The returned options have
	 * inJustDecodeBounds cleared, so they are ready to pass to a real decode.
	 */
	public static Options readSampleOptions(String filePath, int maxWidth, int maxHeight) {
		final Options opts = new Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
			return null;
		}

		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPreferredConfig = Config.ARGB_8888;
		// As in decodeSampledFile: the smaller limit caps the shorter side, their product the pixel count.
		opts.inSampleSize = roundSampleSize(opts, Math.min(maxWidth, maxHeight), maxWidth * maxHeight);

		return opts;
	}

	/**
	 * Byte-array form of readSampleOptions. A null array throws a NullPointerException at
	 * sampleData.length.
	 */
	public static Options readSampleOptions(byte[] sampleData, int maxWide, int maxHeight) {
		final Options opts = new Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(sampleData, 0, sampleData.length, opts);

		if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
			return null;
		}

		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPreferredConfig = Config.ARGB_8888;
		// Same limits as the file overload.
		opts.inSampleSize = roundSampleSize(opts, Math.min(maxWide, maxHeight), maxWide * maxHeight);

		return opts;
	}

	/**
	 * Rounds the raw sample up: values up to 8 go to the next power of two, larger values to the
	 * next multiple of 8. For example, 3 becomes 4 and 5 becomes 8, while 13 becomes 8*((13+7)/8)
	 * = 16.
	 */
	private static int roundSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels) {
		int initialSize = calculateSampleSize(options, minSideLength, maxPixels);
		if (initialSize <= 8) {
			int roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
			return roundedSize;
		} else {
			return 8 * ((initialSize + 7) / 8);
		}
	}

	/**
	 * Computes the initial sample size; maxWidth limits the shorter side, maxHeight the total pixel count.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		final double originalWidth = options.outWidth;
		final double originalHeight = options.outHeight;
		int lowerBound = 0;
		if (maxHeight == NO_VALUE) {
			lowerBound = 1;
		} else {
			// The smallest sample that keeps the pixel count within the limit. For example, for
			// 4000x3000 with a limit of 960000, ceil(sqrt(12000000/960000)) = ceil(3.54) = 4.
			lowerBound = (int) Math.ceil(Math.sqrt(originalWidth * originalHeight / maxHeight));
		}
		int upperBound = 0;

		if (maxWidth == NO_VALUE) {
			upperBound = 128;
		} else {
			// The largest sample that still keeps both sides at or above the side limit. For
			// 4000x3000 with a limit of 800, min(floor(5.0), floor(3.75)) = 3.
			upperBound = (int) Math.min(Math.floor(originalWidth / maxWidth), Math.floor(originalHeight / maxWidth));
		}
		// When the pixel limit needs more reduction than the side limit allows, the pixel limit
		// wins. In the example, 3 < 4, so the result is 4.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// Otherwise the side-based bound is used. For example, 1600x1200 with a side limit of 400
		// and a pixel limit of 480000 gives lower 2 and upper 3, so the result is 3, which
		// roundSampleSize turns into 4.
		if ((maxHeight == NO_VALUE) && (maxWidth == NO_VALUE)) {
			return 1;
		} else if (maxWidth == NO_VALUE) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Returns a new rotated copy and never recycles the input. It returns null for a zero angle, a
	 * null bitmap, or any exception or error from createBitmap, and callers treat null as keeping
	 * the unrotated bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
		if (rotateDegree == 0 || bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(rotateDegree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

		Bitmap retBitmap;
		try {
			retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG + "@OriginalPic", "rotateBitmap; Exception: " + e.toString());
			}
			retBitmap = null;
		} catch (Throwable e) {
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG + "@OriginalPic", "rotateBitmap; Exception: " + e.toString());
			}
			retBitmap = null;
		}
		return retBitmap;
	}

	/**
	 * 
	 * 将文件解码为Bitmap并等比缩放后保存
	 * 
	 * @param file
	 *            源图片文件
	 * @param maxHeight
	 *            最大高度
	 * @param maxWidth
	 *            最大宽度
	 * @param path
	 *            目标图片保存路径
	 * @param rotate
	 *            长宽颠倒时翻转照片
	 * @return 返回解码为Bitmap并按比例缩放后的Bitmap
	 */
	public static Bitmap decodeAndCacheFile(File file, int maxHeight, int maxWidth, String path, boolean rotate) {
		if (file == null || !file.exists()) {
			return null;
		}

		// This loop has no exit condition. It returns only once the decoded side fits within 1.4
		// times maxHeight, or with null when decoding yields nothing or an I/O error occurs.
		// Every other path retries with a new scale.
		for (int scale = 1;;) {
			long fileSize = -1;
			try {
				fileSize = file.length();
				Options options = new Options();
				options.inSampleSize = scale;
				FileInputStream in = new FileInputStream(file);

				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
				in.close();

				// With rotate set, a landscape image is measured by its height, since it will be
				// turned upright. Otherwise the width is measured. After a sampled decode,
				// outWidth and outHeight are the sampled sizes.
				int dimensionLimit = options.outWidth > options.outHeight && rotate ? options.outHeight
						: options.outWidth;
				// Compared only against maxHeight. An unreadable file gives -1 here, so scaleValue
				// goes negative and passes the next check with a null bitmap, which ends the loop
				// with null.
				float scaleValue = (float) dimensionLimit / maxHeight;

				// Accepts up to 40% above maxHeight. For example, 1400 against 1000 gives 1.4,
				// which is accepted.
				if (scaleValue <= 1.4f) {
					String filePath = null;
					// A decoded bitmap from an empty file, or a null bitmap, returns null and does
					// not retry.
					if (bitmap != null && fileSize > 0) {
						filePath = MediaPaths.IMAGE_DIR + File.separator + path;

						// Rotates a landscape bitmap by 90 degrees, so the saved image is
						// portrait.
						if (bitmap.getWidth() > bitmap.getHeight() && rotate) {
							Matrix matrix = new Matrix();
							matrix.setRotate(90.0f);
							Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
							if (bitmap != bitmapTemp) {
								bitmap.recycle();
							}
							bitmap = bitmapTemp;
						}

						File mediaStorageDir = new File(MediaPaths.IMAGE_DIR);
						if (!mediaStorageDir.exists()) {
							mediaStorageDir.mkdirs();
						}
						File targetFile = new File(filePath);
						if (!targetFile.exists()) {
							try {
								targetFile.createNewFile();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
						FileOutputStream outStream = null;
						try {
							outStream = new FileOutputStream(targetFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (outStream != null) {
							// Only when compression succeeds is the bitmap swapped for a re-decode
							// of the written JPEG. On failure, the rotated in-memory bitmap is
							// returned.
							if (bitmap.compress(CompressFormat.JPEG, JPEG_QUALITY, outStream)) {
								try {
									outStream.flush();
									outStream.close();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
								bitmap.recycle();
								bitmap = BitmapUtil.loadBitmap(filePath);
							}
						}
						return bitmap;
					}
					return null;
				}
				// The rejected decode is released before the loop retries with a larger sample.
				if (bitmap != null) {
					bitmap.recycle();
				}
				// The new sample is the old sample times the overshoot. For example, scale 1 with
				// 3000 against 1000 gives 3.0, so the next pass uses 3. An overshoot giving 2.5
				// rounds up to 3 through the threshold check.
				float scaledSize = scale * scaleValue;
				scale = (int) scaledSize;
				if (scaledSize - ROUNDING_THRESHOLD > scale) {
					scale++;
				}
			} catch (OutOfMemoryError e) {
				// 内存不足时增大采样率重试
				scale++;
			} catch (FileNotFoundException notFound) {
				// A missing file or a read error ends the loop with null. Only an OutOfMemoryError
				// leads to a retry.
				notFound.printStackTrace();
				return null;
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 
	 * 将uri指向的图片解码为Bitmap并保存到目标路径
	 * 
	 * @param context
	 *            调用者的context
	 * @param uri
	 *            要解码的照片的uri
	 * @param maxHeight
	 *            最大高度
	 * @param maxWidth
	 *            最大宽度
	 * @param path
	 *            目标图片保存路径
	 * @param rotation
	 *            旋转角度
	 * @return 返回解码为Bitmap并按比例缩放后的Bitmap
	 */
	public static Bitmap decodeUriBitmap(Context context, Uri uri, int maxHeight, int maxWidth, String path,
			int rotation) {
		// The public form never scales to the target size, because appendBlack is always false
		// here.
		return decodeUriBitmap(context, uri, maxHeight, maxWidth, path, rotation, false);
	}

	/**
	 * 
	 * 将uri指向的图片解码为Bitmap并保存到目标路径
	 * 
	 * @param context
	 *            调用者的context
	 * @param uri
	 *            要解码的照片的uri
	 * @param maxHeight
	 *            最大高度
	 * @param maxWidth
	 *            最大宽度
	 * @param path
	 *            目标图片保存路径
	 * @param rotation
	 *            旋转角度
	 * @param appendBlack
	 *            是否将图片缩放到目标尺寸
	 * @return 返回解码为Bitmap并按比例缩放后的Bitmap
	 */
	private static Bitmap decodeUriBitmap(Context context, Uri uri, int maxHeight, int maxWidth, String path,
			int rotation, boolean appendBlack) {
		InputStream input = null;
		InputStream inputAvail = null;
		int length = 0;
		try {
			// Opens a stream to read the available byte count and the bounds. A failed open leaves
			// input null, and the bounds decode then reports nothing usable.
			input = context.getContentResolver().openInputStream(uri);
			inputAvail = input;
			length = inputAvail.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// decodeStream consumes the stream, so every attempt below reopens the URI instead of
		// reusing this stream.
		BitmapFactory.decodeStream(input, null, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Config.ARGB_8888;

		// maxHeight is passed as the width limit and maxWidth as the height limit. For example,
		// 4000x3000 with limits of 1000 gives ratios 4 and 3, so the sample is 2.
		int scale = calculatePowerOfTwoSample(imgWidth, imgHeight, maxHeight, maxWidth);
		// A sample of 1 still exceeding either limit is raised to 2. For example, 1500x900 against
		// 1000x1000 decodes at half size.
		if (scale == 1) {
			if (imgWidth > maxHeight || imgHeight > maxWidth) {
				scale = 2;
			}
		}

		// Each pass after an OutOfMemoryError raises the sample by one. The loop ends only by
		// returning a bitmap, by break when nothing decodes, or by rethrowing another error.
		for (;; scale++) {
			try {
				try {
					input = context.getContentResolver().openInputStream(uri);
					length = input.available();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
				int sampledWidth = options.outWidth;
				int sampledHeight = options.outHeight;

				// For rotations other than 90 and 270, width and height are swapped. widScale then
				// compares the decoded width with maxHeight and heiScale compares the height with
				// maxWidth, matching the sample choice above.
				if (rotation != 90 && rotation != 270) {
					int temp = sampledWidth;
					sampledWidth = sampledHeight;
					sampledHeight = temp;
				}

				// scaleValue is the smaller overshoot and is used only when appendBlack is true.
				// Any dimension under its limit pins it to 1.0, so the image is never enlarged.
				float widScale = (float) sampledHeight / maxHeight;
				float heiScale = (float) sampledWidth / maxWidth;
				float scaleValue = widScale < heiScale ? widScale : heiScale;
				// 不进行放大
				if (appendBlack && (widScale < 1.0f || heiScale < 1.0f)) {
					scaleValue = 1.0f;
				}

				String filePath = null;

				// A null decode, or a zero available() count on the stream, breaks out and returns
				// null after closing the input.
				if (bitmap != null && length > 0) {
					filePath = MediaPaths.IMAGE_DIR + File.separator + path;

					// Only positive angles rotate. Zero or negative values leave the bitmap as
					// decoded.
					if (rotation > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(rotation);
						int oWidth = bitmap.getWidth();
						int oHeight = bitmap.getHeight();

						Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, oWidth, oHeight, matrix, true);
						if (bitmap != bitmapTemp) {
							bitmap.recycle();
						}
						bitmap = bitmapTemp;
					}
				} else {
					break;
				}

				if (appendBlack && scaleValue != 1.0f) {
					// 将图片缩放到需要的尺寸
					Matrix matrix = new Matrix();
					// Divides by the overshoot so that the smaller side lands on its limit. For
					// example, a scaleValue of 2.0 halves both sides.
					float fixScale = 1 / scaleValue;
					matrix.setScale(fixScale, fixScale);
					int oWidth = bitmap.getWidth();
					int oHeight = bitmap.getHeight();
					Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, oWidth, oHeight, matrix, true);
					if (bitmap != bitmapTemp) {
						bitmap.recycle();
					}
					bitmap = bitmapTemp;
				}

				File mediaStorageDir = new File(MediaPaths.IMAGE_DIR);
				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdirs();
				}

				File targetFile = new File(filePath);
				if (!targetFile.exists()) {
					try {
						targetFile.createNewFile();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else {
					// An existing target is deleted, and the FileOutputStream below creates the
					// file again.
					targetFile.delete();
				}

				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(targetFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (outStream != null) {
					Bitmap.CompressFormat imgType = Bitmap.CompressFormat.JPEG;
					if (TYPE_PNG.equals(TYPE_JPG)) {
						imgType = Bitmap.CompressFormat.PNG;
					}
					// On successful compression, the bitmap is replaced by a re-decode of the file
					// just written. Otherwise the in-memory bitmap is returned as it is.
					if (bitmap.compress(imgType, JPEG_QUALITY, outStream)) {
						try {
							outStream.flush();
							outStream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						bitmap.recycle();
						bitmap = BitmapUtil.loadBitmap(filePath);
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				return bitmap;
			} catch (OutOfMemoryError e) {
				// 内存不足时增大采样率重试
				if (input != null) {
					// The stream for this attempt is closed before retrying, because the next pass
					// opens a new one.
					try {
						input.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Throwable e) {
				if (input != null) {
					try {
						input.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// Errors other than OutOfMemoryError are not retried: the stream is closed and the
				// error propagates to the caller.
				throw e;
			}
		}
		// Reached only through the break above, when nothing could be decoded.
		if (input != null) {
			try {
				input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 图片类型 根据传入的字节数组进行判别
	 * 
	 * @param bytes
	 *            图片的字节数组
	 * @return 字节数组所代表的图片的类型
	 */
	public static String getImageType(byte[] bytes) {
		// At least ten bytes are required, so that index 9 in the last test is within range. The
		// tests compare fixed byte values at fixed offsets and return the first type that matches.
		if (bytes != null && bytes.length > 9) {
			try {
				if (bytes[1] == 80 && bytes[2] == 78 && bytes[3] == 71) {
					return TYPE_PNG;// .png
				} else if (bytes[0] == 71 && bytes[1] == 73 && bytes[2] == 70) {
					return TYPE_GIF;// .gif
				} else if (bytes[6] == 74 && bytes[7] == 70 && bytes[8] == 73 && bytes[9] == 70) {
					return TYPE_JPG;// .jpg
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static int[] getScreenFitSize(int width, int height) {
		// Uses the sizer's maximum height and minimum width as the display bounds for
		// calculateFitSize.
		CaptchaSizer sizer = new CaptchaSizer(AppContext.getContext());
		int maxHeight = sizer.getMaxHeight();
		int maxWidth = sizer.getMinWidth();
		return calculateFitSize(width, height, maxWidth, maxHeight);
	}

	/**
	 * 输出图片适合指定范围缩放显示的大小和剪切显示的大小
	 * 
	 * @param srcWidth
	 *            源图片宽度
	 * @param srcHeight
	 *            源图片高度
	 * @param maxWidth
	 *            剪切后可显示的最大宽度
	 * @param maxHeight
	 *            剪切后可显示的最大高度
	 * @return 包含四个值的int数组，到索引l位置的值为图片缩放后的宽度，索引1的值为图片缩放后的高度， 索引2位置的值为剪切后的宽度，索引3的值为剪切后的高度
	 */
	public static int[] calculateFitSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
		// Both the zero-size fallback and the bounds come from a CaptchaSizer built on the
		// application context.
		int[] retSizes = new int[4];
		CaptchaSizer sizer = new CaptchaSizer(AppContext.getContext());
		int defaultWidth = sizer.getDefaultWidth();
		int defaultHeight = sizer.getDefaultHeight();
		// A size that is unknown or not positive, such as -1 from a failed bounds decode, yields
		// the sizer defaults for both the display size and the crop size.
		if (srcWidth <= 0 || srcHeight <= 0) {
			retSizes[0] = defaultWidth;
			retSizes[1] = defaultHeight;
			retSizes[2] = defaultWidth;
			retSizes[3] = defaultHeight;
			return retSizes;
		}
		// 横向图片
		if (srcWidth > srcHeight) {
			// Landscape input is turned into a portrait call by swapping its sides, and the result
			// pairs are swapped back. The limits keep their order, so landscape images are
			// measured against the swapped box.
			int[] sizes = calculateFitSize(srcHeight, srcWidth, maxWidth, maxHeight);
			retSizes[0] = sizes[1];
			retSizes[1] = sizes[0];
			retSizes[2] = sizes[3];
			retSizes[3] = sizes[2];
			return retSizes;
		}
		// 纵向图片
		// 高度大于屏幕高度
		if (srcHeight > maxHeight) {
			// Example: 1000x1200 with limits 600x1000 gives a rate of 1.2 and a scaled width of
			// 833. Since 833 > 600, the result is [833, 1000, 1000, 1200], the full image shown
			// scaled with no crop.
			double rate = (double) srcHeight / maxHeight;
			int scaledWidth = (int) (srcWidth / rate);
			// 宽度也大于屏幕宽度
			if (scaledWidth > maxWidth) {
				// 高度缩放到maxHeight，宽度按相同比例缩放
				retSizes[0] = scaledWidth;
				retSizes[1] = maxHeight;
				retSizes[2] = srcWidth;
				retSizes[3] = srcHeight;
			} else {
				// 宽度放大到maxWidth，高度放大到相应倍数
				rate = (double) maxWidth / srcWidth;
				// Example: 300x2000 with limits 600x1000 widens to 600, giving a height of 4000.
				// That exceeds 1000, so the result is [600, 1000, 300, 500], and 500 =
				// 300*1000/600 keeps the crop at the box ratio.
				int scaledHeight = (int) (srcHeight * rate);
				// 放大的高度大于屏幕高度
				if (scaledHeight > maxHeight) {
					// 高度剪切到maxHeight，剪切高度与宽度的比例同maxHeight与maxWidth
					retSizes[0] = maxWidth;
					retSizes[1] = maxHeight;
					retSizes[2] = srcWidth;
					retSizes[3] = (int) (srcWidth * (double) maxHeight / maxWidth);
				} else {
					// 不剪切显示，保持原始比例，放大
					retSizes[0] = maxWidth;
					retSizes[1] = scaledHeight;
					retSizes[2] = srcWidth;
					retSizes[3] = srcHeight;
				}
			}
		} else {
			// 高度不超过maxHeight
			// 宽度低于maxWidth时放大到maxWidth，保持比例
			if (srcWidth < maxWidth) {
				// The same widening as above is applied to images that already fit in height but
				// are narrower than maxWidth.
				double rate = (double) maxWidth / srcWidth;
				int scaledHeight = (int) (srcHeight * rate);
				// 放大的高度大于屏幕高度
				if (scaledHeight > maxHeight) {

					// 高度剪切到maxHeight，剪切高度与宽度的比例同maxHeight与maxWidth
					retSizes[0] = maxWidth;
					retSizes[1] = maxHeight;
					retSizes[2] = srcWidth;
					retSizes[3] = (int) (srcWidth * (double) maxHeight / maxWidth);
				} else {
					// 不剪切显示，保持原始比例，放大
					retSizes[0] = maxWidth;
					retSizes[1] = scaledHeight;
					retSizes[2] = srcWidth;
					retSizes[3] = srcHeight;
				}
			} else {
				// 宽度不小于maxWidth，高度不大于maxHeight
				retSizes[0] = srcWidth;
				// Images already at least maxWidth wide and at most maxHeight tall are shown at
				// source size without cropping.
				retSizes[1] = srcHeight;
				retSizes[2] = srcWidth;
				retSizes[3] = srcHeight;
			}
		}
		return retSizes;
	}

	/**
	 * 计算适合方形区域显示的图片的缩放大小和居中剪切的大小
	 * 
	 * @param srcWidth
	 *            源图片宽度
	 * @param srcHeight
	 *            源图片高度
	 * @param squareWidth
	 *            要显示的区域边长
	 * @return 包含四个值的int数组，到索引l位置的值为图片缩放后的宽度，索引1的值为图片缩放后的高度， 索引2位置的值为剪切后的宽度，索引3的值为剪切后的高度
	 */
	public static int[] calculateSquareFitSize(int srcWidth, int srcHeight, int squareWidth) {
		// The shorter side is set to squareWidth and the longer side scaled by the same factor.
		// The crop sizes always equal the source, so nothing is cut here.
		int[] retSize = new int[4];
		if (srcWidth <= 0 || srcHeight <= 0) {
			retSize[0] = squareWidth;
			retSize[1] = squareWidth;
			retSize[2] = squareWidth;
			retSize[3] = squareWidth;
			return retSize;
		}
		if (srcWidth <= srcHeight) {
			retSize[0] = squareWidth;
			// Example: 400x800 with a square width of 200 gives [200, 400, 400, 800].
			retSize[1] = (int) (squareWidth * ((double) srcHeight / srcWidth));
			retSize[2] = srcWidth;
			retSize[3] = srcHeight;
		} else {
			retSize[0] = (int) (squareWidth * ((double) srcWidth / srcHeight));
			retSize[1] = squareWidth;
			retSize[2] = srcWidth;
			retSize[3] = srcHeight;
		}
		return retSize;
	}

	/**
	 * 按图片适合显示的大小调整view的尺寸
	 * 
	 * @param bitmap
	 *            图片
	 * @param view
	 *            ImageView
	 * @return view的尺寸是否被修改
	 */
	public static boolean resizeViewToBitmap(Bitmap bitmap, ImageView view) {
		// Sets the view's layout width and height to the screen-fit display size. The view's
		// layout params must be non-null, and only their fields are written.
		boolean hasChanged = false;
		int[] sizes = getScreenFitSize(bitmap.getWidth(), bitmap.getHeight());
		int curWidth = view.getLayoutParams().width;
		int curHeight = view.getLayoutParams().height;
		// The update is skipped when either size is not positive or when the view already has
		// exactly that size.
		if (sizes[0] > 0 && sizes[1] > 0 && (curWidth != sizes[0] || curHeight != sizes[1])) {
			view.getLayoutParams().width = sizes[0];
			view.getLayoutParams().height = sizes[1];
			hasChanged = true;
		}

		return hasChanged;
	}

	/**
	 * 缩放图片大小
	 * 
	 * @param bitmap
	 *            原始图片
	 * @param requestedWidth
	 *            缩放后的宽度
	 * @param requestedHeight
	 *            缩放后的高度
	 * @param cropWidth
	 *            剪切宽度
	 * @param cropHeight
	 *            剪切高度
	 * @param createIfNecessary
	 *            是否回收被替换的图片
	 * @return 返回由原始图片缩放和剪切后的图片对象
	 */
	public static Bitmap cropScaleBitmap(Bitmap bitmap, int requestedWidth, int requestedHeight, int cropWidth,
			int cropHeight, boolean createIfNecessary) {
		// Center-crops to cropWidth x cropHeight, then scales to exactly the requested size. Each
		// step that produces a new bitmap replaces the previous one, and the previous one is
		// recycled only when createIfNecessary is true, including the caller's original.
		if (bitmap == null) {
			return null;
		}

		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();
		// Crop sizes are clamped to the bitmap, so a crop request larger than the bitmap skips
		// cropping.
		cropWidth = Math.min(cropWidth, bitmapWidth);
		cropHeight = Math.min(cropHeight, bitmapHeight);

		if (bitmapWidth != cropWidth || bitmapHeight != cropHeight) {
			// Centers the crop. For example, a 300x1000 bitmap cropped to 300x500 starts at x = 0
			// and y = 250.
			int cropX = Math.max((bitmapWidth - cropWidth) / 2, 0);
			int cropY = Math.max((bitmapHeight - cropHeight) / 2, 0);

			final Bitmap centerCroppedBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
			if (centerCroppedBitmap != bitmap) {
				if (createIfNecessary) {
					bitmap.recycle();
				}
				bitmap = centerCroppedBitmap;
			}
		}

		if (null != bitmap) {
			// Scaling ignores aspect ratio, so the crop should already have the shape of the
			// requested size.
			if ((bitmap.getWidth() != requestedWidth || bitmap.getHeight() != requestedHeight)) {
				final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, requestedWidth, requestedHeight, true);
				if (bitmap != scaledBitmap) {
					if (createIfNecessary) {
						bitmap.recycle();
					}
					bitmap = scaledBitmap;
				}

			}
		}
		return bitmap;
	}

	/**
	 * Returns the largest power of two not above the smaller of the two ratios, with a minimum of
	 * 1. For example, 4000x3000 against 1000x1000 gives ratios 4 and 3, so the result is 2.
	 */
	static int calculatePowerOfTwoSample(int realWidth, int realHeight, int requestWidth, int requestHeight) {
		final double wRatio = (double) realWidth / requestWidth;
		final double hRatio = (double) realHeight / requestHeight;
		final double lowerBound = Math.min(wRatio, hRatio);

		float scale = 1.f;
		while (2.f * scale <= lowerBound) {
			scale *= 2.f;
		}
		return (int) scale;
	}

	/**
	 * 从缩略图数据中选择合适的sample取出合适大小的图
	 * 
	 * @param data
	 *            缩略图的文件数据
	 */
	public static Bitmap decodeThumbnail(byte[] data) {
		// Decodes thumbnail bytes at screen-fit size: bounds pass, fit size, power-of-two sample,
		// decode, then center-crop and scale. The sampled decode is recycled once replaced. A null
		// array throws at data.length.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

		int realWidth = bounds.outWidth;
		int realHeight = bounds.outHeight;
		// Unreadable data reports -1 sizes, so the fit size falls back to the sizer defaults. The
		// sample then comes out as 1, and the decode returns null.
		int[] size = getScreenFitSize(realWidth, realHeight);
		int requestWidth = size[0];
		int requestHeight = size[1];

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Config.ARGB_8888;
		opts.inSampleSize = calculatePowerOfTwoSample(realWidth, realHeight, requestWidth, requestHeight);

		if (ChannelConfig.debug) {
	    	DiagnosticLog.debug("@OriginalPic", "［缩略图］缩略图的inSampleSize:"+opts.inSampleSize);
	    }

		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap != null) {
			return cropScaleBitmap(bitmap, requestWidth, requestHeight, size[2], size[3], true);
		}

		return null;
	}

	public static Bitmap decodeBitmap(String path, int exif, int maxWidth) {
    	long begin = System.currentTimeMillis();
	    BitmapFactory.Options bounds = new BitmapFactory.Options();
	    bounds.inJustDecodeBounds = true;
	    // Bounds-only pass. The timing and orientation logs below are written whether or not debug
	    // is enabled.
	    BitmapFactory.decodeFile(path, bounds);
	    DiagnosticLog.debug("test", "decodeBitmap time 1:"+(System.currentTimeMillis()-begin));
	    int realWidth = bounds.outWidth;
	    int realHeight = bounds.outHeight;
	    // The shorter side is fitted to maxWidth, and the crop covers the whole decoded image.
	    int[] size = calculateSquareFitSize(realWidth, realHeight, maxWidth);
	    int requestWidth = size[0];
	    int requestHeight = size[1];
	
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = false;
	    opts.inPreferredConfig = Config.ARGB_8888;
	    // The power-of-two sample keeps the decode at or above the requested size. cropScaleBitmap
	    // then scales down exactly, recycling intermediates.
	    opts.inSampleSize = calculatePowerOfTwoSample(realWidth, realHeight, requestWidth, requestHeight);
	
	    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
	    DiagnosticLog.debug("test", "decodeBitmap time 2:"+(System.currentTimeMillis()-begin));
	    if (bitmap == null || bitmap.isRecycled()) {
	        return null;
	    }
	
	    bitmap = cropScaleBitmap(bitmap, requestWidth, requestHeight, size[2], size[3], true);
	    DiagnosticLog.debug("test", "decodeBitmap time 3:"+(System.currentTimeMillis()-begin));
	    // A nonzero exif value is passed directly as the rotation angle in degrees. The unrotated
	    // bitmap is not recycled, and a rotation failure makes rotateBitmap return null.
	    if (exif != 0) {
	        DiagnosticLog.debug("test", "orientation:"+exif);
	        bitmap = rotateBitmap(bitmap, exif);
	    }
	    DiagnosticLog.debug("test", "decodeBitmap time:"+(System.currentTimeMillis()-begin));
	    return bitmap;
    }
}
