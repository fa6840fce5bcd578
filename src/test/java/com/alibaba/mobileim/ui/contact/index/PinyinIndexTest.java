/*
 * Builds PinyinContact objects whose pinyin keys are computed before use, sorts them by their
 * natural order, and checks the resulting order, the stored key and the section letters that
 * ContactSectionIndexer derives from the sorted list. A second test sorts ContactModel subclasses
 * with ContactComparators.contactModelComparator and checks that the pinned entry moves ahead of
 * the rest.
 */
package com.alibaba.mobileim.ui.contact.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.gingko.model.contact.ContactModel;
import com.alibaba.mobileim.ui.contactsort.ContactComparators;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contact index: contacts sorted by the pinyin of their names (PinyinContact, over
 * PinyinUtil), and the section letters over them (ContactSectionIndexer); a name without letters
 * goes to "#".
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinIndexTest {

	/**
	 * Runs computePinyin right away, so every contact is fully keyed before it is sorted or
	 * indexed.
	 */
	private static PinyinContact contact(String name, String userId) {
		PinyinContact c = new PinyinContact(name, userId, "", "");
		c.computePinyin();
		return c;
	}

	@Test
	public void contactsSortedAndSectionedByPinyin() {
		List<PinyinContact> contacts = new ArrayList<PinyinContact>();
		contacts.add(contact("张伟", "u1"));
		contacts.add(contact("123", "u2"));
		contacts.add(contact("Bob", "u3"));
		contacts.add(contact("李娜", "u4"));
		// Expected order: a Latin name (Bob) comes first, then Chinese names by pinyin (li before
		// zhang), and the digits-only name 123 comes last.
		Collections.sort(contacts);

		List<String> names = new ArrayList<String>();
		for (PinyinContact c : contacts) {
			names.add(c.getNickName());
		}
		assertEquals("[Bob, 李娜, 张伟, 123]", names.toString());
		// The key is the name's pinyin followed by the user id: zhangwei + u1.
		assertEquals("zhangweiu1", contacts.get(2).getGroups()[0]);

		ContactSectionIndexer index = new ContactSectionIndexer(contacts);
		// Sections follow the sorted list, one per starting letter, and a name with no letters
		// falls under "#".
		assertArrayEquals(new Object[] { "B", "L", "Z", "#" }, index.getSections());
		// The "#" section starts at position 3, where 123 sits after sorting.
		assertEquals(3, index.getPositionForSection(index.indexOfSection("#")));
		assertEquals(0, contacts.get(0).getOnlineStatus());
	}

	@Test
	public void pinnedContactModelsSortFirst() {
		List<ContactModel> models = new ArrayList<ContactModel>();
		models.add(model("Anna", false));
		models.add(model("Zoe", true));
		models.add(model("Bob", false));
		// Anna and Bob are unpinned, so Zoe comes first despite sorting last by name, and the
		// other two stay alphabetical.
		Collections.sort(models, ContactComparators.contactModelComparator);

		List<String> names = new ArrayList<String>();
		for (ContactModel m : models) {
			names.add(m.getNickName());
		}
		assertEquals("[Zoe, Anna, Bob]", names.toString());
	}

	/**
	 * Overrides only getNickName and isPinned, and every other ContactModel method keeps its
	 * default.
	 */
	private static ContactModel model(final String nickName, final boolean pinned) {
		return new ContactModel() {
			@Override
			public String getNickName() {
				return nickName;
			}

			@Override
			public boolean isPinned() {
				return pinned;
			}
		};
	}
}
