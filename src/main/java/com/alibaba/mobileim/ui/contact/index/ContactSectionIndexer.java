/*
 * Builds alphabet sections for a contact list and maps between list positions and section indices.
 * buildSections walks the contacts once and starts a new section whenever the uppercased first
 * character of a contact's first tag differs from the previous contact's. The sections and
 * positions lists stay parallel, with positions ascending. setContacts and rebuild redo this walk,
 * while clear empties the index but keeps the contact list.
 */
package com.alibaba.mobileim.ui.contact.index;

import android.text.TextUtils;

import com.alibaba.mobileim.utility.AppInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactSectionIndexer implements SectionIndex<List<PinyinContact>> {
	private int count;
	private List<String> sections = new ArrayList<String>();
	private List<Integer> positions = new ArrayList<Integer>();
	private List<PinyinContact> contacts;

	public ContactSectionIndexer(List<PinyinContact> contacts) {
		this.contacts = contacts;
		buildSections();
	}

	private void buildSections() {
		if (contacts != null) {
			count = contacts.size();
			String preSection = null, currentSection = null;
			for (int i = 0; i < count; i++) {
				String[] groups = contacts.get(i).getTags();
				if (groups != null) {
					// A missing or empty first tag, or one whose first char
					// AppInitializer.isLetter rejects, falls into the "#" section, as does a null
					// tag array below.
					if (groups.length == 0 || TextUtils.isEmpty(groups[0])
							|| !AppInitializer.isLetter(groups[0].charAt(0))) {
						currentSection = "#";
					} else {
						currentSection = groups[0].substring(0, 1).toUpperCase(
								Locale.getDefault());
					}
					// Only consecutive equal sections merge, so a letter gets a single section
					// only when the list is already grouped by it.
					if (currentSection.equals(preSection)) {
						continue;
					} else {
						sections.add(currentSection);
						positions.add(i);
						preSection = currentSection;
					}
				} else {
					currentSection = "#";
					if (currentSection.equals(preSection)) {
						continue;
					} else {
						sections.add(currentSection);
						positions.add(i);
						preSection = currentSection;
					}
				}
			}
		}
	}

	public int indexOfSection(String section) {
		return sections.indexOf(section);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= 0 && sectionIndex < sections.size()) {
			return positions.get(sectionIndex);
		}
		return -1;
	}

	/**
	 * 如果该位置上是SectionTitle，那么返回sectionIndex，如果不是SectionTitle，那么返回其上一个SectionTitle的index,
	 * 如果没有就返回－1
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position >= 0 && position < count) {
			// On a miss, binarySearch returns -(insertion point)-1, so -r-2 is the section just
			// before that point. With positions [0,3,7], position 5 gives -3 and hence section 1.
			int sectionIndex = Collections.binarySearch(positions, position);
			if (sectionIndex < 0) {
				return -sectionIndex - 2;
			}
			return sectionIndex;
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public void rebuild() {
		sections = new ArrayList<String>();
		positions = new ArrayList<Integer>();
		count = 0;
		buildSections();
	}

	@Override
	public void clear() {
		sections.clear();
		positions.clear();
		count = 0;
	}

	@Override
	public void setContacts(List<PinyinContact> contacts) {
		this.contacts = contacts;
		rebuild();
	}
}
