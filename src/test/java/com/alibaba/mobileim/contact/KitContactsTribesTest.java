/*
 * Drives logged-in UserSession objects against ImServerStandIn and ImHttpStandIn, which setUp
 * starts with eight accounts and two app keys with their user id prefixes. Each test logs in its
 * own users through login(), which records the session. tearDown sends each recorded session a
 * packet through its presenter and waits for the answer, then stops the HTTP side and the server
 * and clears ImHttpStandIn.SETTING. Callbacks are Answer objects, and Screens.waitFor polls a
 * condition for up to WAIT_MS. Ids passed in are bare (driver02), while caches and member lists
 * hold them with the app key's prefix (PREFIX + "driver02").
 */
package com.alibaba.mobileim.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.contact.ProfileInfo;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManagerImpl;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeService;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.nickcache.TribeNickCache;
import com.alibaba.mobileim.p;
import com.alibaba.mobileim.tribe2.TribeManagerImpl;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.mobileim.w;
import com.alibaba.mobileim.y;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kit's contact service (UserSession.getContactProvider()) and tribe manager of logged-in
 * users, against the IM server stand-ins: contacts sync and profile fetch, tribe create, join and
 * members, blacklist add and remove, and an error of each.
 */
@RunWith(RobolectricTestRunner.class)
public class KitContactsTribesTest {

	/** An app key whose user id prefix (the prefix-rule stand-in's rule) is no shop's (taobao, hupan). */
	private static final String APP_KEY = "dramedor_drivers";
	/**
	 * Must equal the prefix given to addApp for APP_KEY, since the assertions build user ids as
	 * PREFIX + name.
	 */
	private static final String PREFIX = "cndriver";
	/** IMActivity's app key, whose prefix is a shop's (hupan): its profiles come from the shop profile service. */
	private static final String SHOP_APP_KEY = "dramedor_im";
	/**
	 * Must equal the prefix given to addApp for SHOP_APP_KEY.
	 */
	private static final String SHOP_PREFIX = "cnhhupan";
	/** How long an answer may take. */
	private static final long WAIT_MS = 30000;

	private ImServerStandIn server;
	private ImHttpStandIn http;
	private Context context;
	/**
	 * Filled only by login(), so tearDown ends every session a test opened and no other.
	 */
	private final List<UserSession> sessions = new ArrayList<UserSession>();

	@Before
	public void setUp() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("driver01", "pw01");
		users.put("driver02", "pw02");
		users.put("driver03", "pw03");
		users.put("driver04", "pw04");
		users.put("driver05", "pw05");
		users.put("driver06", "pw06");
		users.put("driver07", "pw07");
		// Accounts run from driver01 to driver08; driver09, used in the blacklist test, is not
		// among them.
		users.put("driver08", "pw08");
		server = new ImServerStandIn(users);
		server.start();
		// the app key's user id prefix, as the prefix-rule service gives it
		http = new ImHttpStandIn().start().useServer(server).addApp(APP_KEY, PREFIX, "1")
				.addApp(SHOP_APP_KEY, SHOP_PREFIX, "1");
		context = RuntimeEnvironment.getApplication();
		// Saved under login_success_address before any login, so the sessions connect to this
		// server.
		PreferenceUtils.saveString(context, "login_success_address", server.getAddress());
	}

	@After
	public void tearDown() throws Exception {
		for (UserSession session : sessions) {
			Answer out = new Answer();
			session.getPresenter().sendPacket(out);
			Screens.waitFor(WAIT_MS, out.done());
		}
		http.stop();
		server.stop();
		System.clearProperty(ImHttpStandIn.SETTING);
	}

	private UserSession login(final String user, String password) throws Exception {
		final UserSession session = ((w) p.b(user, APP_KEY)).a();
		Answer in = new Answer();
		// The call returns before the login ends, so login() waits below rather than on the
		// Answer.
		session.a(y.a(user, password), in);
		// Both conditions are needed: the server must see the user as logged in and the session's
		// presenter must reach success, since either can happen before the other.
		Screens.waitFor(WAIT_MS,
				() -> server.isLoggedIn(user) && session.getPresenter().getLoginState() == WXLoginState.success);
		// Recorded only after the login has finished, so tearDown waits only on sessions that are
		// connected.
		sessions.add(session);
		return session;
	}

	@Test
	public void contactsSyncAndProfilesFetch() throws Exception {
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("nick", "Second Driver");
		profile.put("icon", "http://img.example/2.png");
		// Stored under the prefixed id before driver01 logs in, so the fetch below finds it.
		http.putProfile(PREFIX + "driver02", profile);
		UserSession session = login("driver01", "pw01");
		ContactManagerImpl contacts = (ContactManagerImpl) session.getContactProvider();

		Contact friend = new Contact(PREFIX + "driver02");
		friend.setNickName("driver02");
		Answer synced = new Answer();
		// Syncing the one friend makes it a primary contact at level 1 in the contact cache.
		contacts.syncContacts(Collections.<ContactEntity>singletonList(friend), synced);
		Screens.waitFor(WAIT_MS, synced.done());
		assertEquals(1, contacts.getContactCache().getPrimaryContacts().get(PREFIX + "driver02").getContactLevel());

		// as the login presenter asks after the login: the profiles of the contacts of an app key
		final ContactManagerImpl provider = contacts;
		// Takes bare ids plus the app key, yet the cache entry is keyed by the prefixed id, so the
		// prefix is added on the way; the icon ends up in getSignature(), as asserted below.
		provider.fetchProfiles(Arrays.asList("driver02"), APP_KEY);
		Screens.waitFor(WAIT_MS,
				() -> "Second Driver".equals(provider.getContactCache().getContact(PREFIX + "driver02").getNickName()));
		assertEquals("http://img.example/2.png", provider.getContactCache().getContact(PREFIX + "driver02").getSignature());

		Answer empty = new Answer();
		// An empty id list ends at once in error -1, so the outcome is read without waiting.
		contacts.fetchUserProfiles(new ArrayList<String>(), APP_KEY, empty);
		assertEquals("error -1", empty.outcome.get(0));
	}

	/**
	 * A shop app's profiles are asked 20 ids a batch: the answer holds every profile found in every
	 * batch, or none.
	 */
	@Test
	public void shopProfilesOfEveryBatchAreAnswered() throws Exception {
		// Only shopper2 and shopper21 have profiles; with 21 ids asked 20 at a time, shopper21 is
		// the only id in the second batch, so getting both nicks shows that both batches were
		// answered.
		for (String id : Arrays.asList("shopper2", "shopper21")) {
			Map<String, Object> profile = new HashMap<String, Object>();
			profile.put("nick", "nick of " + id);
			http.putProfile(SHOP_PREFIX + id, profile);
		}
		UserSession session = login("driver08", "pw08");
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= 21; i++) {
			ids.add("shopper" + i);
		}

		Answer answer = new Answer();
		session.getContactProvider().fetchUserProfiles(ids, SHOP_APP_KEY, answer);
		Screens.waitFor(WAIT_MS, answer.done());
		Set<String> nicks = new HashSet<String>();
		for (Object found : (List<?>) answer.result) {
			nicks.add(((ProfileInfo) found).nick);
		}
		assertEquals(new HashSet<String>(Arrays.asList("nick of shopper2", "nick of shopper21")), nicks);

		Answer none = new Answer();
		// An id with no profile ends in success with an empty list, not in an error.
		session.getContactProvider().fetchUserProfiles(Arrays.asList("shopper1"), SHOP_APP_KEY, none);
		Screens.waitFor(WAIT_MS, none.done());
		assertEquals(Collections.emptyList(), none.result);
	}

	@Test
	public void tribeCreatedJoinedAndItsMembersListed() throws Exception {
		UserSession owner = login("driver04", "pw04");
		UserSession joiner = login("driver05", "pw05");
		TribeService ownerTribes = owner.getPresenter().getTribeService();
		TribeService joinerTribes = joiner.getPresenter().getTribeService();

		Answer created = new Answer();
		// Arguments: the callback, tribe name, notice, no invited members and 0.
		ownerTribes.createTribe(created, "drivers", "weekend trip", new ArrayList<String>(), 0);
		Screens.waitFor(WAIT_MS, created.done());
		long tid = ((Tribe) created.result).getTribeId();
		assertEquals("drivers", ownerTribes.getTribe(tid).getName());
		// the account's tribe cache, loaded twice once the tribe is stored, holds it once
		Screens.drainWorker();
		TribeNickCache cache = new TribeNickCache(owner.getPresenter().getAccount(), null, null);
		cache.loadMembers(context, owner.getPresenter().getAccount());
		// Loaded a second time on purpose: removeMember returns the entry for tid, and findMember
		// then finds none, so the two loads left a single entry.
		cache.loadMembers(context, owner.getPresenter().getAccount());
		assertEquals(tid, cache.removeMember(tid).getUserId());
		assertNull(cache.findMember(tid));

		Answer joined = new Answer();
		// No verification and an empty reason, so the joiner sees the tribe as soon as the
		// callback ends.
		joinerTribes.joinTribe(tid, YWTribeCheckMode.NO_VERIFICATION, "", joined);
		Screens.waitFor(WAIT_MS, joined.done());
		assertEquals("drivers", joinerTribes.getTribe(tid).getName());

		Answer members = new Answer();
		joinerTribes.fetchMembers(tid, members);
		Screens.waitFor(WAIT_MS, members.done());
		List<String> ids = new ArrayList<String>();
		for (Object m : (List<?>) members.result) {
			ids.add(((WXTribeMember) m).getUserId() + ":" + ((WXTribeMember) m).getRole());
		}
		// Members come back owner first with role host, then the joiner with role normal, both
		// with prefixed ids.
		assertEquals(Arrays.asList(PREFIX + "driver04:host", PREFIX + "driver05:normal"), ids);

		Answer unknown = new Answer();
		// tid + 1000 names no tribe on the server, which answers with error 1.
		joinerTribes.joinTribe(tid + 1000, YWTribeCheckMode.NO_VERIFICATION, "", unknown);
		Screens.waitFor(WAIT_MS, unknown.done());
		assertEquals("error 1", unknown.outcome.get(0));
	}

	@Test
	public void tribeJoinRequestSendsItsReasonAsWritten() throws Exception {
		UserSession owner = login("driver06", "pw06");
		UserSession joiner = login("driver07", "pw07");
		Answer created = new Answer();
		owner.getPresenter().getTribeService().createTribe(created, "night riders", "", new ArrayList<String>(), 0);
		Screens.waitFor(WAIT_MS, created.done());
		long tid = ((Tribe) created.result).getTribeId();

		// the SDK's tribe manager over the joiner's tribe service, whose join requests are noted
		final TribeService service = joiner.getPresenter().getTribeService();
		final List<String> reasons = new CopyOnWriteArrayList<String>();
		// The proxy notes args[3] of every requestJoinTribe call, its reason argument, and
		// forwards each call unchanged to the joiner's own tribe service.
		final TribeService noting = (TribeService) Proxy.newProxyInstance(TribeService.class.getClassLoader(),
				new Class<?>[] { TribeService.class }, (proxy, method, args) -> {
					if (method.getName().equals("requestJoinTribe")) {
						reasons.add((String) args[3]);
					}
					return method.invoke(service, args);
				});
		// Returning the proxy here puts every tribe-service call that TribeManagerImpl makes
		// through the noting proxy.
		TribePresenter presenter = new TribePresenter(joiner.getPresenter().getAccount()) {
			@Override
			public TribeService getTribeService() {
				return noting;
			}
		};
		presenter.setSession(joiner);
		TribeManagerImpl tribes = new TribeManagerImpl();
		tribes.setPresenter(presenter);

		Answer requested = new Answer();
		// The reason must reach the service exactly as written, which the reasons list checks
		// after the success.
		tribes.requestJoinTribe(requested, tid, "Driver from Hall B");
		Screens.waitFor(WAIT_MS, requested.done());
		assertEquals("success", requested.outcome.get(0));
		assertEquals(Arrays.asList("Driver from Hall B"), reasons);
	}

	@Test
	public void blacklistAddAndRemove() throws Exception {
		ContactSettings.enable();
		UserSession session = login("driver03", "pw03");
		BaseContactManager contacts = session.getContactProvider();

		Answer added = new Answer();
		// A bare id with a null app key; the ContactInfo in the answer keeps the bare id.
		contacts.addBlackList("driver02", null, added);
		Screens.waitFor(WAIT_MS, added.done());
		assertEquals("driver02", ((ContactInfo) added.result).getUserId());
		assertTrue(contacts.isInBlackList("driver02", null));

		Answer removed = new Answer();
		contacts.removeBlackList("driver02", null, removed);
		Screens.waitFor(WAIT_MS, removed.done());
		assertFalse(contacts.isInBlackList("driver02", null));

		// a session that never logged in: the request cannot go out
		Answer offline = new Answer();
		((w) p.b("driver09", APP_KEY)).a().getContactProvider().addBlackList("driver02", null, offline);
		Screens.waitFor(WAIT_MS, offline.done());
		// driver09 is not one of the server's accounts and never logged in; only the "error "
		// prefix is checked, not a code.
		assertTrue(offline.outcome.get(0).startsWith("error "));
	}

	/** What a callback heard: "success" with its first result, or "error CODE". */
	private static final class Answer implements CallbackListener {
		/**
		 * Copy-on-write because callbacks arrive off the test thread while waitFor reads the list.
		 */
		final List<String> outcome = new CopyOnWriteArrayList<String>();
		/**
		 * Volatile so the test thread sees the value a callback thread wrote.
		 */
		volatile Object result;

		@Override
		public void onSuccess(Object... values) {
			// Keeps only the first value; null or empty varargs leave result null.
			result = values != null && values.length > 0 ? values[0] : null;
			outcome.add("success");
		}

		@Override
		public void onError(int code, String info) {
			outcome.add("error " + code);
		}

		/**
		 * Progress is ignored: done() turns true only after a success or an error.
		 */
		@Override
		public void onProgress(int progress) {
		}

		/**
		 * Polled by Screens.waitFor until the first outcome arrives.
		 */
		Callable<Boolean> done() {
			return () -> !outcome.isEmpty();
		}
	}
}
