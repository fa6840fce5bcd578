/*
 * Maps text character by character through a one-way table loaded from the "ts.tab" asset into a
 * lazily created singleton. The first getInstance call initialises the holder class, which runs
 * the constructor and reads the asset, so ChannelConfig's context must be available by then.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChineseConverter {
	private static final boolean DEBUG = false;
	private Map<Character, Character> charMap;
	private Map<Character, Character> reverseMap;

	public static ChineseConverter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Any exception, such as one from a null argument, makes this return the input unchanged.
	 */
	public String convert(String sourceContent) {
		try {
			char[] content = new char[sourceContent.length()];
			for (int i = 0; i < sourceContent.length(); i++) {

				content[i] = convertChar(sourceContent.charAt(i));
			}
			return new String(content);
		} catch (Exception e) {
			return sourceContent;
		}
	}

	
	public String toTraditional(String content){
		throw new WXRuntimeException("not support s2t convert");
	}


	/**
	 * No mapping means the character is kept as is.
	 */
	private Character convertChar(char c) {
		if (charMap.get(c) == null) {
			return c;
		} else
			return charMap.get(c);
	}
	
	private Character toTraditionalChar(char c){
		throw new WXRuntimeException("not support s2t convert");
	}

	private List<Character> loadTable() {
		List<Character> characters = readTableFile();
		// An odd count cannot form pairs: debug builds fail, others fall back to an empty table,
		// so convert then returns its input unchanged.
		if (characters.size() % 2 != 0) {
			if (ChannelConfig.debug)
				throw new RuntimeException("The conversion table may be damaged or not exists");
			else {
				return new ArrayList<Character>();
			}
		}
		return characters;
	}

	private ChineseConverter() {
		List<Character> characters = loadTable();
		charMap = new HashMap<Character, Character>();
		reverseMap = new HashMap<Character, Character>();

		// the table holds pairs: source character followed by its replacement
		for (int i = 0; i < characters.size(); i += 2) {
			charMap.put(characters.get(i), characters.get(i + 1));
			
		}
	}

	private List<Character> readTableFile() {
		List<Character> list = new ArrayList<Character>();
		try {
			InputStream is = ChannelConfig.getContext().getAssets().open("ts.tab");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// Only the first line counts, each of its characters being one table entry; an empty
			// asset gives a null line, whose exception is swallowed, leaving an empty list.
			String line = reader.readLine();
			for (int i = 0; i < line.length(); i++) {
				list.add(line.charAt(i));
			}
			reader.close();

		} catch (Exception e) {
		}
		return list;
	}

	private static class SingletonHolder {
		private static final ChineseConverter instance = new ChineseConverter();
	}
}
