// Plain stand-in for the TBS analytics SDK (no registry serves it): it sends nothing and keeps, in
// memory, each event, click and page call it is given.
package com.taobao.statistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the analytics SDK as the kit calls it: {@link Ext} events, {@link Adv} clicks and
 * {@link Page} life-cycle calls. {@link #hits()} returns what was given, in order.
 */
public class TBS {

	/** One call as it was given. */
	public static final class Hit {
		/** "event", "click", "page.enter", "page.leave", "page.create" or "page.destroy". */
		public final String kind;
		/** The event or page name the call carried (null for an event committed by number only). */
		public final String name;
		public final int eventId;
		public final Object arg1;
		public final Object arg2;
		public final Object arg3;
		/** The "key=value" strings (or the click's key/values); null when none were given. */
		public final String[] args;

		Hit(String kind, String name, int eventId, Object arg1, Object arg2, Object arg3, String[] args) {
			this.kind = kind;
			this.name = name;
			this.eventId = eventId;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.arg3 = arg3;
			this.args = args == null ? null : args.clone();
		}

		@Override
		public String toString() {
			return kind + " " + name + " " + eventId + " " + arg1 + " " + arg2 + " " + arg3 + " "
					+ (args == null ? null : Arrays.toString(args));
		}
	}

	private static final List<Hit> HITS = new ArrayList<Hit>();

	private static void record(Hit hit) {
		synchronized (HITS) {
			HITS.add(hit);
		}
	}

	/** Everything given so far, oldest first. */
	public static List<Hit> hits() {
		synchronized (HITS) {
			return Collections.unmodifiableList(new ArrayList<Hit>(HITS));
		}
	}

	/** Forgets everything given so far. */
	public static void clear() {
		synchronized (HITS) {
			HITS.clear();
		}
	}

	/** Custom events. */
	public static class Ext {

		public static void commitEvent(String name, int eventId, Object arg1, Object arg2) {
			record(new Hit("event", name, eventId, arg1, arg2, null, null));
		}

		public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
			record(new Hit("event", null, eventId, arg1, arg2, arg3, null));
		}

		public static void commitEvent(String name, int eventId, Object arg1, Object arg2, Object arg3,
				String... keysAndValues) {
			record(new Hit("event", name, eventId, arg1, arg2, arg3, keysAndValues));
		}
	}

	/** Control clicks. */
	public static class Adv {

		public static void ctrlClicked(String page, CT type, String control, String... keysAndValues) {
			record(new Hit("click", page, 0, type, control, null, keysAndValues));
		}
	}

	/** Page life cycle, by page name. */
	public static class Page {

		public static void create(String page) {
			record(new Hit("page.create", page, 0, null, null, null, null));
		}

		public static void enter(String page) {
			record(new Hit("page.enter", page, 0, null, null, null, null));
		}

		public static void leave(String page) {
			record(new Hit("page.leave", page, 0, null, null, null, null));
		}

		public static void destroy(String page) {
			record(new Hit("page.destroy", page, 0, null, null, null, null));
		}
	}
}
