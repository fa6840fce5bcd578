/*
 * Writes rows through DataBaseUtils into the kit's content provider under an account name and
 * reads them back to compare fields. Every row belongs to the account it was written under, so a
 * query under another account sees nothing. Writes are followed by Screens.drainWorker() before
 * any read, so the query sees them. Further tests cover FileBlockCache, which stores StoreEntry
 * blocks by file path and file id, and DataBaseUtils.rawQuery run over an account's messages.
 */
package com.alibaba.mobileim.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.store.StoreEntry;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.lib.model.cache.FileBlockCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.UserContract;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.MessageContract;
import com.alibaba.mobileim.lib.model.message.Message;
import com.dramedor.auto.ui.activity.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Messages and contacts written through DataBaseUtils into the kit's provider come back with the
 * same fields (the encrypted columns stay plain without the security SDK), per account; an
 * unknown table gives no cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageContactStoreTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Set before any DataBaseUtils call in the tests.
		ChannelConfig.setContext(context);
	}

	/**
	 * Every query is scoped by account, so the same conversation id under acct2 finds no rows.
	 */
	private Cursor messages(String account, String conversationId) {
		return DataBaseUtils.query2(context, MessageContract.contentUri, account, null,
				MessageContract.conversationIdColumn + "=?", new String[] { conversationId }, null);
	}

	@Test
	public void messageSavedIsReadBack() throws Exception {
		Message message = new Message(42L);
		message.setConversationId("cntaobaoalice");
		message.setAuthorId("cntaobaobob");
		message.setContent("hello");
		message.setSubType(1);
		// Stored in seconds; getTimeInMillisecond() reads back 1700000000 × 1000 = 1700000000000.
		message.setTime(1700000000L);
		message.setPreviewUrl("http://i.example/p.jpg");
		message.setWidth(320);
		message.setHeight(240);
		message.setHasSend(YWMessageType.SendState.sended);
		message.setHasRead(YWMessageType.ReadState.read);
		message.setCloud(true);
		// Replace, then insert with changed content under the same message id 42: the insert keeps
		// the stored row, so "hello" is read back.
		DataBaseUtils.replaceValues(context, MessageContract.contentUri, "acct1", message.getContentValues());
		// A plain insert of the same key keeps the stored row; a replace overwrites it.
		message.setContent("ignored");
		DataBaseUtils.insertValue(context, MessageContract.contentUri, "acct1", message.getContentValues());
		Screens.drainWorker();

		Cursor cursor = messages("acct1", "cntaobaoalice");
		try {
			assertEquals(1, cursor.getCount());
			assertTrue(cursor.moveToFirst());
			Message read = new Message(cursor);
			assertEquals(42L, read.getMsgId());
			assertEquals("cntaobaoalice", read.getConversationId());
			assertEquals("cntaobaobob", read.getAuthorId());
			// The author id cntaobaobob comes back from getAuthorUserId() as bob.
			assertEquals("bob", read.getAuthorUserId());
			assertEquals("hello", read.getContent());
			assertEquals("http://i.example/p.jpg", read.getImagePreUrl());
			assertEquals(1, read.getSubType());
			assertEquals(1700000000000L, read.getTimeInMillisecond());
			assertEquals(320, read.getWidth());
			assertEquals(240, read.getHeight());
			assertEquals(YWMessageType.SendState.sended, read.getHasSend());
			assertEquals(YWMessageType.ReadState.read, read.getHasRead());
			assertTrue(read.isCloud());
		} finally {
			cursor.close();
		}

		// A second replace under the same id overwrites the row: still one row, now "edited".
		message.setContent("edited");
		DataBaseUtils.replaceValues(context, MessageContract.contentUri, "acct1", message.getContentValues());
		Screens.drainWorker();
		cursor = messages("acct1", "cntaobaoalice");
		try {
			assertEquals(1, cursor.getCount());
			assertTrue(cursor.moveToFirst());
			assertEquals("edited", new Message(cursor).getContent());
		} finally {
			cursor.close();
		}

		// Same conversation under acct2 finds no rows.
		cursor = messages("acct2", "cntaobaoalice");
		try {
			assertEquals(0, cursor.getCount());
		} finally {
			cursor.close();
		}
	}

	@Test
	public void contactSavedIsReadBack() throws Exception {
		Contact contact = new Contact("cntaobaocarol");
		contact.setNickName("Carol");
		contact.setAvatarUrl("http://i.example/c.png");
		contact.setRemarkName("CC");
		contact.setContactType(1);
		contact.setReceiveFlag(1);
		// The argument 1 given here is given again to setFromCursor below when the contact is read
		// back.
		DataBaseUtils.replaceValues(context, UserContract.contentUri, "acct1", contact.toContentValues(1));
		Screens.drainWorker();

		Cursor cursor = DataBaseUtils.query2(context, UserContract.contentUri, "acct1", null,
				UserContract.userIdColumn + "=?", new String[] { "cntaobaocarol" }, null);
		try {
			assertTrue(cursor.moveToFirst());
			Contact read = new Contact(cursor.getString(cursor.getColumnIndex(UserContract.userIdColumn)));
			read.setFromCursor(cursor, 1);
			assertEquals("cntaobaocarol", read.getUserId());
			assertEquals("Carol", read.getNickName());
			assertEquals("http://i.example/c.png", read.getAvatarUrl());
			// The remark name CC is shown rather than the nickname Carol.
			assertEquals("CC", read.getShowName());
			assertEquals(1, read.getContactType());
			assertEquals(1, cursor.getInt(cursor.getColumnIndex(UserContract.receiveFlagColumn)));
			// Exactly one row matches the user id.
			assertFalse(cursor.moveToNext());
		} finally {
			cursor.close();
		}
	}

	@Test
	public void unknownTableGivesNoCursor() {
		// With debug off, the unknown table is expected to give a null cursor rather than fail.
		ChannelConfig.debug = false;
		Uri unknown = Uri.withAppendedPath(WXProvider.CONTENT_URI, "noSuchTable");
		assertNull(DataBaseUtils.query2(context, unknown, "acct1", null, null, null, null));
	}

	/**
	 * A minimal block at position 0, order 0, for the given path and file id.
	 */
	private static StoreEntry block(String path, String fileId) {
		StoreEntry entry = new StoreEntry();
		entry.path = path;
		entry.fileId = fileId;
		entry.position = 0L;
		entry.blockOrder = 0;
		return entry;
	}

	@Test
	public void fileBlockDeletedThroughTheCacheIsGone() {
		FileBlockCache cache = new FileBlockCache(context, "acctBlocks1");
		// The file is never written to disk; the cache works only on its path.
		File file = new File(context.getCacheDir(), "upload1.amr");
		assertTrue(cache.save(block(file.getAbsolutePath(), "file1")));
		StoreEntry saved = cache.fromFile(file);
		assertEquals("file1", saved.fileId);

		// After delete, the path no longer finds an entry.
		assertTrue(cache.delete(saved));
		assertNull(cache.fromFile(file));
	}

	@Test
	public void fileBlockCacheTellsWhetherAFileIdIsStored() {
		FileBlockCache cache = new FileBlockCache(context, "acctBlocks2");
		File file = new File(context.getCacheDir(), "upload2.amr");
		assertTrue(cache.save(block(file.getAbsolutePath(), "file2")));

		assertTrue(cache.exists("file2"));
		// Asked twice: a repeated lookup gives the same answer, and an id never saved gives false.
		assertTrue(cache.exists("file2"));
		assertFalse(cache.exists("file3"));
		assertEquals("file2", cache.fromFile(file).fileId);
	}

	@Test
	public void rawQueryReadsTheAccountsMessages() throws Exception {
		// The system creates the manifest's provider at start, as on a device.
		Robolectric.setupContentProvider(WXProvider.class);
		Message message = new Message(43L);
		message.setConversationId("cntaobaodave");
		message.setAuthorId("cntaobaodave");
		message.setContent("raw hello");
		DataBaseUtils.replaceValues(context, MessageContract.contentUri, "acct3", message.getContentValues());
		Screens.drainWorker();

		// Plain SQL over the message table under acct3, with the conversation id as its one
		// argument; the single row written above is the only match.
		Cursor cursor = DataBaseUtils.rawQuery("select content from message where conversationId=?", "acct3",
				new String[] { "cntaobaodave" });
		try {
			assertTrue(cursor.moveToFirst());
			assertEquals("raw hello", cursor.getString(0));
			assertFalse(cursor.moveToNext());
		} finally {
			cursor.close();
		}
	}
}
