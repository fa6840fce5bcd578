package com.alibaba.wxlib.util.http.mime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A class for combining a set of headers. This class allows for multiple
 * headers with the same name and keeps track of the order in which headers were
 * added. This class is not synchronized.
 * 
 */
public class HeaderGroup implements Iterable<Header> {

	/**
	 * There are two views of the same headers: entries keeps insertion order, and entriesByName
	 * groups them by lower-cased name. Every mutator must update both.
	 */
	private final List<Header> entries = new LinkedList<Header>();
	private final Map<String, List<Header>> entriesByName = new HashMap<String, List<Header>>();

	/**
	 * 添加一个header
	 */
	public void add(final Header header) {
		if (header == null) {
			return;
		}

		// Locale.US keeps the key independent of the device locale, so names containing "I" map to
		// the same key under a Turkish default locale.
		String lcName = header.getName().toLowerCase(Locale.US);
		List<Header> nameEntries = entriesByName.get(lcName);
		if (nameEntries == null) {
			nameEntries = new LinkedList<Header>();
			entriesByName.put(lcName, nameEntries);
		}
		nameEntries.add(header);

		entries.add(header);
	}

	/**
	 * 获取所有的headers
	 * 
	 * @return the total list of Headers, in the order they were added
	 */
	public List<Header> getEntries() {
		return new ArrayList<Header>(this.entries);
	}

	/**
	 * 根据名称获取第一个
	 */
	public Header getFirstByName(final String name) {
		if (name == null) {
			return null;
		}

		String lcName = name.toLowerCase(Locale.US);
		List<Header> nameEntries = entriesByName.get(lcName);
		if ((nameEntries == null) || (nameEntries.isEmpty())) {
			return null;
		}
		return nameEntries.get(0);
	}

	/**
	 * Returns a collection of all headers with a particular name. The
	 * Collection is in the order in which the Headers were added.
	 * 
	 * @param name
	 *            the name of the Headers to retrieve
	 * @return Headers
	 */
	public List<Header> getAllByName(final String name) {
		if (name == null) {
			return null;
		}

		String lcName = name.toLowerCase(Locale.US);
		List<Header> nameEntries = entriesByName.get(lcName);
		if ((nameEntries == null) || (nameEntries.isEmpty())) {
			// An unknown name gives an empty immutable list, but a null name gives null.
			return Collections.emptyList();
		}

		return new ArrayList<Header>(nameEntries);
	}

	/**
	 * 根据名称移除header
	 */
	public int removeByName(final String name) {
		if (name == null) {
			return 0;
		}

		String lcName = name.toLowerCase(Locale.US);
		List<Header> nameEntries = entriesByName.remove(lcName);
		if ((nameEntries == null) || (nameEntries.isEmpty())) {
			return 0;
		}

		entries.removeAll(nameEntries);
		return nameEntries.size();
	}

	/**
	 * 添加或者修改header
	 */
	public void setHeader(final Header header) {
		if (header == null) {
			return;
		}

		String lcName = header.getName().toLowerCase(Locale.US);
		List<Header> nameEntries = entriesByName.get(lcName);
		if ((nameEntries == null) || (nameEntries.isEmpty())) {
			add(header);
			return;
		}

		// nameEntries 重新赋值
		nameEntries.clear();
		nameEntries.add(header);

		// Every header with this name is replaced by the given one, placed where the first one
		// was: [A, b1, C, b2] set with b3 becomes [A, b3, C]. firstIndex counts positions before
		// removal, which still match because nothing before it is removed.
		int firstIndex = -1;
		Iterator<Header> iter = entries.iterator();
		for (int index = 0; iter.hasNext(); index++) {
			final Header entry = iter.next();
			if (entry.getName().equalsIgnoreCase(header.getName())) {
				iter.remove();
				if (firstIndex == -1) {
					firstIndex = index;
				}
			}
		}

		entries.add(firstIndex, header);
	}

	public Iterator<Header> iterator() {
		// The list is read-only so callers cannot remove through the iterator and leave
		// entriesByName out of step.
		return Collections.unmodifiableList(this.entries).iterator();
	}

	@Override
	public String toString() {
		return this.entries.toString();
	}

}
