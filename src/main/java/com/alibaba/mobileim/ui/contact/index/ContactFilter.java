/*
 * Matches searchable contacts against a keyword and hands the matches to a caller-owned list.
 * Callers register one or more source lists, optionally sorted first. A Filter.filter call runs
 * performFiltering, which lowercases and trims the constraint and runs filterInto over every
 * source in order. publishResults then empties the shared contacts list and refills it with the
 * matches. The sources list is locked during add, clear and filtering because the Filter base
 * class filters on a worker thread.
 */
package com.alibaba.mobileim.ui.contact.index;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.contact.SearchableContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactFilter extends Filter {
	/**
	 * Sources are searched in the order they were added, so earlier sources' matches come first.
	 */
	private List<List<? extends SearchableContact>> sources = new ArrayList<List<? extends SearchableContact>>();
	/**
	 * Owned by the caller. Each publish clears it before refilling.
	 */
	private List<SearchableContact> contacts;

	public ContactFilter(List<SearchableContact> contacts) {
		this.contacts = contacts;
	}
	
	public void addSource(List<? extends SearchableContact> source, boolean needSort){
		if (needSort){
			// Sorts the caller's list in place, not a copy.
			Collections.sort(source, new ContactComparator());
		}
		synchronized (sources) {
			sources.add(source);
		}
	}
	
	public void addContacts(List<? extends SearchableContact> source){
		addSource(source, true);
	}
	
	public void clearSources(){
		synchronized (sources) {
			sources.clear();
		}
	}
	
	public List<List<? extends SearchableContact>> getSources(){
		return sources;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// An empty constraint leaves values null and count 0, so publishResults just empties
		// contacts.
		if (!TextUtils.isEmpty(constraint)) {
			String keyWord = constraint.toString().toLowerCase(Locale.getDefault()).trim();
			List<SearchableContact> result = new ArrayList<SearchableContact>();
			synchronized (sources) {
				for (List<? extends SearchableContact> infos : sources){
					filterInto(result, infos, keyWord);
				}
			}
			// With no match, values stays null and the list is emptied as well.
			if (result.size()>0){
				results.values = result;
				results.count = result.size();
			}
		}
		return results;
	}
	
	/**
	 * Duplicates are dropped only within one source, because the key set is rebuilt per call. The
	 * same key in two sources can be added twice. The key is matched as given, and the tags and
	 * groups are not lowercased here.
	 */
	public static void filterInto(List<SearchableContact> dest, List<? extends SearchableContact> source, String key){
		if (source == null || dest == null){
			return;
		}
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())){
			Set<Object> ids = new HashSet<Object>();
			for (SearchableContact contact : source){
				// The first contact with a key decides. Later ones with that key are skipped even
				// if the first did not match.
				if (ids.contains(contact.getKey())){
					continue;
				}
				ids.add(contact.getKey());
				String name = "";
				if (contact.getNickName() != null){
					name = contact.getNickName().toLowerCase(Locale.getDefault());
				}
				String[] pinyins = contact.getTags() != null ? contact.getTags() : null;
				String[] pinyinGroups = contact.getGroups() != null ? contact.getGroups() : null;
				if (name.contains(key)){
					dest.add(contact);
				}else if (pinyins != null && pinyins.length > 0 && pinyinGroups != null && pinyins.length == pinyinGroups.length){
					for (int i=0, size=pinyins.length; i<size; i++){
						if ((pinyins[i]!=null&&pinyins[i].contains(key))
								|| (pinyinGroups[i]!=null&&pinyinGroups[i].contains(key))){
							dest.add(contact);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Runs on the UI thread after filtering finishes.
		contacts.clear();
		if (results.values != null){
			contacts.addAll((List<? extends SearchableContact>) results.values);
		}
	}

}
