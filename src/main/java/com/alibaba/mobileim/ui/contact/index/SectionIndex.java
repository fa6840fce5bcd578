/*
 * Extends Android's SectionIndexer with calls to rebuild, clear or replace the indexed data.
 */
package com.alibaba.mobileim.ui.contact.index;

import android.widget.SectionIndexer;

public interface SectionIndex<T> extends SectionIndexer {

	public void rebuild();
	
	public void setContacts(T dataCollection);
	
	public void clear();
}
