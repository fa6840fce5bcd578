/*
 * Singleton helpers for whole-file byte I/O and MD5 hashing. writeFile replaces a file's contents
 * in one write, readFile loads a file fully into memory, and md5 digests a byte array and renders
 * it through bytesToHex as lowercase hex. Errors are logged or swallowed rather than thrown, and
 * readFile and md5 signal failure by returning null.
 */
package com.alibaba.tcms.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.tcms.util.TcmsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils
{

	private static final String TAG = "a";

	private FileUtils()
	{
	};

	private static final FileUtils INSTANCE = new FileUtils();

	public static FileUtils getInstance()
	{
		return INSTANCE;
	}

	/**
	 * 写数据到目录subDir下的文件fileName，已存在则覆盖
	 */
	public void writeFile(String subDir, String fileName, byte[] bytes)
	{
		// Null or empty data is ignored, so an existing file is left untouched rather than
		// emptied.
		if (bytes == null || bytes.length <= 0)
		{
			return;
		}
		File dirFile = new File(subDir);
		if (!dirFile.exists())
		{
			// mkdirs also creates missing parent directories; its result is not checked, so a
			// failure shows up as the FileNotFoundException below.
			dirFile.mkdirs();
		}
		File file = new File(subDir, fileName);
		if (file.exists())
		{
			// The old file is removed before writing, so afterwards it holds exactly the given
			// bytes.
			file.delete();
		}

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
		}
		catch (FileNotFoundException e)
		{
			TcmsLog.warnException(TAG, e);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			TcmsLog.warnException(TAG, e);
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 检查SD卡是否可用
	 */
	public boolean isSdCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 读取文件内容，失败时返回null
	 * 
	 * @param filename
	 *            全路径名
	 */
	public byte[] readFile(String filename)
	{
		// A blank path, and below a missing file, both return null before any stream is opened.
		if (TextUtils.isEmpty(filename))
		{
			return null;
		}
		byte[] content = null;
		File file = new File(filename);

		if (!file.exists())
		{
			return null;
		}

		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try
		{
			is = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			// Copies in 1024-byte chunks until read returns -1 at end of file; any exception
			// leaves content null, so a caller cannot tell an unreadable file from a missing one.
			while ((length = is.read(buffer)) != -1)
			{
				baos.write(buffer, 0, length);
			}
			content = baos.toByteArray();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return content;
	}

	private static final char[] HEX_DIGITS =
		{
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};

	/**
	 * 字节数组转16进制字符串
	 * 
	 * @param bytes
	 *            需要转换的byte数组
	 * @return 转换后的Hex String
	 */
	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder md5str = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			// Each byte becomes two chars, high nibble first; masking keeps negative bytes in
			// range, e.g. byte -1 (0xff) gives indexes 15 and 15, so "ff".
			md5str.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			md5str.append(HEX_DIGITS[bytes[i] & 0xf]);
		}
		return md5str.toString();
	}

	public String md5(byte[] filedata)
	{
		InputStream in = null;
		try
		{
			in = new ByteArrayInputStream(filedata);
			byte[] buffer = new byte[1024];
			int numRead = 0;
			// An MD5 digest is always 16 bytes, so a successful result is 32 hex chars.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((numRead = in.read(buffer)) > 0)
			{
				md5.update(buffer, 0, numRead);
			}
			return bytesToHex(md5.digest());
		}
		catch (FileNotFoundException e)
		{
			TcmsLog.warnException(TAG, e);
			return null;
		}
		catch (IOException e)
		{
			TcmsLog.warnException(TAG, e);
			return null;
		}
		catch (NoSuchAlgorithmException e)
		{
			TcmsLog.warnException(TAG, e);
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
