package com.alibaba.mobileim.utility;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * The pinyin readings of a character (pinyin4j), as the contact index sorts and searches names by
 * them: lower case, without tones, each reading once.
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The readings of a Chinese character; a letter or digit stands for itself (letters in lower
	 * case); null for any other character.
	 */
	public static ArrayList<String> getPinyins(char c) {
		ArrayList<String> result = new ArrayList<String>();
		if (c < 128) {
			if (Character.isLetterOrDigit(c)) {
				result.add(String.valueOf(Character.toLowerCase(c)));
				return result;
			}
			return null;
		}
		String[] readings;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			readings = null;
		}
		if (readings == null) {
			return null;
		}
		for (String reading : readings) {
			if (reading != null && reading.length() > 0 && !result.contains(reading)) {
				result.add(reading);
			}
		}
		return result;
	}
}
