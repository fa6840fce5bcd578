/*
 * Splits an ordered member list into sections for a fast-scroll index: each run of consecutive
 * rows whose first pinyin starts with the same letter becomes one section. The section's letter
 * goes in letters and its first row in positions, both at the same index. The constructor and
 * setData build these right away, reload rebuilds them from the held list, and clear empties them
 * but keeps the list.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.TribeMember;
import com.alibaba.mobileim.utility.AppInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactSectionIndexer implements SectionedDataSource<List<TribeMember>> {

	private List<TribeMember> contacts;

	/**
	 * positions rises strictly because rows are scanned in order, which the binary search in
	 * getSectionForPosition relies on.
	 */
	private List<String> letters = new ArrayList<String>();
	private List<Integer> positions = new ArrayList<Integer>();
	private int count;

	public ContactSectionIndexer(List<TribeMember> contacts) {
		this.contacts = contacts;
		buildSections();
	}

	private void buildSections() {
		if (this.contacts != null) {
			this.count = contacts.size();
			String previewLetter = null;
			String letter;
			for (int i = 0; i < this.count; i++) {
				String[] originNames = contacts.get(i).getPinyins();
				String originName;
				if (originNames != null) {
					// An empty array, an empty first pinyin, or a first character that
					// AppInitializer.isLetter rejects all go to the "#" section, as a null array
					// does below.
					if (originNames.length != 0
							&& !TextUtils.isEmpty(originNames[0])
							&& AppInitializer.isLetter(originNames[0]
									.charAt(0))) {
						originName = originNames[0];
						letter = originName.substring(0, 1).toUpperCase(
								Locale.getDefault());
					} else {
						letter = "#";
					}
					// Only a change from the previous row opens a section, so rows lettered A, B,
					// A give three sections, and indexOfLetter("A") finds the first.
					if (letter.equals(previewLetter)) {
						continue;
					}
					this.letters.add(letter);
					this.positions.add(i);
				} else {
					letter = "#";
					if ("#".equals(previewLetter))
						continue;
					this.letters.add("#");
					this.positions.add(i);
				}

				previewLetter = letter;
			}
		}
	}

	public int indexOfLetter(String letter) {
		return this.letters.indexOf(letter);
	}

	public int getPositionForSection(int section) {
		if ((section < 0) || (section >= this.letters.size())) {
			return -1;
		}
		return this.positions.get(section).intValue();
	}

	public int getSectionForPosition(int position) {
		if ((position < 0) || (position >= this.count))
			return -1;
		// positions is ascending; a miss maps to the section that starts before it
		int index = Collections.binarySearch(this.positions, position);
		if (index < 0)
			index = -index - 2;
		return index;
	}

	public Object[] getSections() {
		return this.letters.toArray();
	}

	public void reload() {
		this.letters = new ArrayList<String>();
		this.positions = new ArrayList<Integer>();
		this.count = 0;
		buildSections();
	}

	@Override
	public void clear() {
		this.letters.clear();
		this.positions.clear();
		this.count = 0;
	}

	@Override
	public void setData(List<TribeMember> data) {
		this.contacts = data;
		reload();
	}
}
