/*
 * Keeps, per user, a record of which time ranges of each conversation's message history have
 * already been synced from the cloud, so callers can find the gaps still to fetch. Each timeline
 * is a list of durations in descending order, with startTime as the later bound and endTime as the
 * earlier one. insertDuration and mergeOverlaps fold new ranges in, while findGapAfter and
 * gapAfterFirst report the unsynced span below a duration, using NO_END_TIME for an open end.
 * loadTimeLine reads JSON-encoded lists from a content provider into an in-memory map and hands
 * out the cached list itself, so callers edit it in place and persist it with saveTimeLine.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.CloudMsgTimeLineContract;
import com.alibaba.wxlib.log.LogDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingTimeLine {
	/**
	 * Maps a conversation id to its timeline. It is null until the first loadTimeLine or
	 * saveTimeLine call, and it holds the same list objects that are handed to callers.
	 */
	private Map<String,List<CloudSyncRequestTimeDuration>> timelines;
    /**
     * Marks a gap with no older bound, meaning it extends past the earliest synced duration.
     */
    static final long NO_END_TIME = -1;
	/**
	 * One instance per user id, created on demand. Nothing in this class removes an entry.
	 */
	private static Map<String,RoamingTimeLine> instances = new HashMap<String,RoamingTimeLine>();

	public static synchronized RoamingTimeLine getInstance(String userid){
		RoamingTimeLine roamingTLine = instances.get(userid);
		if(roamingTLine == null ){
			roamingTLine = new RoamingTimeLine();
			instances.put(userid, roamingTLine);
		}
		return roamingTLine;
	}
	private RoamingTimeLine() {
	}
	
	/**
	 * Sorts in place by descending start time, then collapses touching or overlapping neighbours.
	 * The caller's list is modified directly and nothing is returned.
	 */
	synchronized void mergeOverlaps(List<CloudSyncRequestTimeDuration> timeLine) {
		CloudSyncRequestTimeDuration tmpDuration = new CloudSyncRequestTimeDuration();
		if (timeLine == null || timeLine.size() == 0) {
			return;
		}
		// Bubble sort that swaps the start and end values between the two existing objects instead
		// of swapping list slots, so each slot keeps its object and only the times move.
		for (int i = 0; i < timeLine.size() - 1; i++) {// 降序排序，按episode的起始时间来排。
			for (int j = 0; j < timeLine.size() - i - 1; j++) {
				if (timeLine.get(j).getStartTime() < timeLine.get(j + 1)
						.getStartTime()) {
					tmpDuration.setStartTime(timeLine.get(j).getStartTime());
					tmpDuration.setEndTime(timeLine.get(j).getEndTime());
					timeLine.get(j).setStartTime(
							timeLine.get(j + 1).getStartTime());
					timeLine.get(j).setEndTime(timeLine.get(j + 1).getEndTime());
					timeLine.get(j + 1).setStartTime(tmpDuration.getStartTime());
					timeLine.get(j + 1).setEndTime(tmpDuration.getEndTime());
				}

			}
		}
		// A pair overlaps when the newer duration's earlier bound is at or below the older one's
		// later bound. If the newer one also reaches at least as far back, it absorbs the older
		// one; otherwise both are replaced by one running from the newer start to the older end.
		// Example: (100,50),(60,20) becomes (100,20), while (100,10),(60,20) just drops (60,20).
		// The --i rechecks the same slot against its new neighbour.
		for (int i = 0; i < timeLine.size() - 1; i++) {// 将重叠episode合并
			if (timeLine.get(i).getEndTime() <= timeLine.get(i + 1)
					.getStartTime()) {
				if (timeLine.get(i).getEndTime() <= timeLine.get(i + 1)
						.getEndTime()) {// 全部包含
					timeLine.remove(i + 1);
					--i;
				} else {// 有重叠
					tmpDuration = new CloudSyncRequestTimeDuration();
					tmpDuration.setStartTime(timeLine.get(i).getStartTime());
					tmpDuration.setEndTime(timeLine.get(i + 1).getEndTime());
					timeLine.remove(i + 1);
					timeLine.remove(i);
					timeLine.add(i, tmpDuration);
					--i;
				}
			}
		}
	}
    /**
     * 将从云管同步的message的duration插入到本地保存的消息会话的时间线中
     * 
     * @param timeLine
     *            时间线，是降序排列的
     * @param timeStart
     *            有数据的时间段的时间起点
     * @param timeEnd
     *            有数据的时间段的时间终点，有数据的时间段为[timeStart, timeEnd]
     */
    synchronized void insertDuration(final List<CloudSyncRequestTimeDuration> timeLine, final long timeStart, final long timeEnd) {
        if (timeLine == null) {
            return;
        }
        final CloudSyncRequestTimeDuration tmpDuration = new CloudSyncRequestTimeDuration();
        final CloudSyncRequestTimeDuration retDuration = new CloudSyncRequestTimeDuration(timeStart, timeEnd);

        if (timeLine.size() == 0) {
            timeLine.add(retDuration);
        } else {
            // locateStart and locateEnd return an index when the point falls inside that duration,
            // or an index plus or minus 0.5 when it falls in a gap. The integer part and the
            // fraction are split below to decide which entries the new range absorbs.
            double mstarttime = this.locateStart(timeLine, retDuration.getStartTime());
            double mendtime = this.locateEnd(timeLine, retDuration.getEndTime());
            int sposition = (int) mstarttime;
            int fposition = (int) mendtime;
            double startPosition = mstarttime - sposition;
            double finishPosition = mendtime - fposition;
            // Start in a gap: keep the new start and begin replacing at the older neighbour, so
            // 0.5 gives sposition 1. A negative fraction comes from -0.5, which the cast truncates
            // to 0, meaning the start is newer than every entry. Inside a duration, that
            // duration's later start is kept.
            if (startPosition > 0) {
                tmpDuration.setStartTime(retDuration.getStartTime());
                sposition++;
            }
            else if (startPosition < 0) {
                tmpDuration.setStartTime(retDuration.getStartTime());
                sposition = 0;
            }
            else {
                tmpDuration.setStartTime(timeLine.get(sposition).getStartTime());
            }

            // End in a gap: keep the new end and stop at the newer neighbour, so 0.5 gives
            // fposition 0. For -0.5 the end is newer than every entry, so fposition -1 removes
            // nothing. Inside a duration, that duration's earlier end is kept.
            if (finishPosition > 0) {
                tmpDuration.setEndTime(retDuration.getEndTime());
            }
            else if (finishPosition < 0) {
                tmpDuration.setEndTime(retDuration.getEndTime());
                fposition = -1;
            }
            else {
                tmpDuration.setEndTime(timeLine.get(fposition).getEndTime());
            }

            // Removes from the highest index downwards so lower indices do not shift during the
            // loop, then puts the merged range in their place. Example: inserting (90,40) into
            // (100,80),(50,30) removes both and leaves (100,30); inserting (70,60) removes nothing
            // and lands at index 1.
            for (int i = fposition; i >= sposition; --i) {
                timeLine.remove(i);
            }
            timeLine.add(sposition, tmpDuration);
        }
    }

    /**
     * Returns the newest duration, or null for a null or empty list. Unlike its neighbours it
     * takes no lock.
     */
    CloudSyncRequestTimeDuration firstDuration(List<CloudSyncRequestTimeDuration> timeLine) {
		if(timeLine == null || timeLine.isEmpty()){
			return null;
		}
		return timeLine.get(0);
	}
    /**
     * 把start之后的duration返回。timeStart如果落在了一个duration中，把它之前的返回
     * 
     * @param timeLine
     * @param timeStart
     * @param preferPrevious
     *            一个点，既可以属于它之前的duration，又可以属于它之后的，是否归于先前那个
     * @return
     */
	synchronized CloudSyncRequestTimeDuration findGapAfter(
			List<CloudSyncRequestTimeDuration> timeLine, long timeStart,boolean preferPrevious) {

		CloudSyncRequestTimeDuration retDuration = null;
		if (null == timeLine) {
			return null;
		}
		retDuration = new CloudSyncRequestTimeDuration();
		// Expects a non-empty list: with an empty one locateStart returns -0.5, position becomes 0
		// and get(0) throws IndexOutOfBoundsException.
		double mstarttime = locateStart(timeLine, timeStart);
		int position = (int) mstarttime;
		// A positive fraction means timeStart sits in the gap after entry position. With
		// preferPrevious the reported gap moves one entry older, to the gap after entry
		// position+1. When that entry is the oldest, the gap starts at its end and stays
		// open-ended.
		if (mstarttime - position > 0 && preferPrevious) {
			position = position + 1;
			if (position == timeLine.size()) {// 最早的点
				retDuration.setStartTime(timeLine.get(position - 1)
						.getEndTime());
				retDuration.setEndTime(NO_END_TIME);
			} else {
				retDuration.setStartTime(timeLine.get(position).getEndTime());
				if (position == timeLine.size() - 1) {// 最早的点
					retDuration.setEndTime(NO_END_TIME);
				} else {
					retDuration
							.setEndTime(timeLine.get(position + 1).getStartTime());
				}
			}
		} else {
			// Reached when timeStart is inside a duration, newer than every entry (-0.5 truncates
			// to 0), or in a gap without preferPrevious. It reports the gap after entry position,
			// open-ended when that entry is the oldest. Example: (100,80),(50,30) with timeStart
			// 90 gives (80,50).
			retDuration.setStartTime(timeLine.get(position).getEndTime());
			if (position == timeLine.size() - 1) {// 最早的点
				retDuration.setEndTime(NO_END_TIME);
			} else {
				retDuration.setEndTime(timeLine.get(position + 1)
						.getStartTime());
			}
		}

		return retDuration;
	}
    
	synchronized CloudSyncRequestTimeDuration gapAfterFirst(
			List<CloudSyncRequestTimeDuration> timeLine) {
		
		CloudSyncRequestTimeDuration retDuration = null;
		if (null == timeLine) {
			return null;
		}		
		retDuration = new CloudSyncRequestTimeDuration();
		// An empty list yields a fresh duration with whatever defaults its no-argument constructor
		// sets.
		if(timeLine.size() == 0)
			return retDuration;
			
		// Gap below the newest entry: from its end down to the next entry's start, or down to
		// NO_END_TIME when there is only one entry.
		retDuration.setStartTime(timeLine.get(0).getEndTime());
		if(timeLine.size() == 1)
			retDuration.setEndTime(NO_END_TIME);
		else
			retDuration.setEndTime(timeLine.get(1).getStartTime());
		

		return retDuration;
	}
	/**
	 * 在二分法基础上返回point所在的duration的索引
	 * 
	 * @param timeLine
	 * @param point
	 * @return 落在某个duration中时返回其索引，否则返回相邻索引加减0.5
	 */
	private double locateStart(List<CloudSyncRequestTimeDuration> timeLine, long point) {
		int i = timeLine.size() - 1;
		int j = 0;
		int mid = 0;
		boolean leftPart = false;
		// Binary search over a descending list. A point newer than mid's start moves to smaller
		// indices; a point older than mid's end moves to larger ones. leftPart records the last
		// move, so a miss returns mid+0.5 after a step toward older entries and mid-0.5 otherwise.
		// Example: with (100,80),(50,30), 60 gives 0.5, 120 gives -0.5 and 10 gives 1.5.
		while (i >= j) {
			mid = (i + j) / 2;
			if (point <= timeLine.get(mid).getStartTime()
					&& point >= timeLine.get(mid).getEndTime()) {
				return mid;
			}
			if (point > timeLine.get(mid).getStartTime()) {
				i = mid - 1;
				leftPart = false;
			}
			if (point < timeLine.get(mid).getEndTime()) {
				j = mid + 1;
				leftPart = true;
			}
		}
		if (leftPart == true)
			return mid + 0.5;// point靠右
		else
			return mid - 0.5;// point靠左
	}
	
	/**
	 * Same search as locateStart, used for the end bound of an inserted range.
	 */
	private double locateEnd(List<CloudSyncRequestTimeDuration> timeLine, long point) {
		int i = timeLine.size() - 1;
		int j = 0;
		int mid = 0;
		boolean leftPart = false;
		while (i >= j) {
			mid = (i + j) / 2;
			if (point <= timeLine.get(mid).getStartTime()
					&& point >= timeLine.get(mid).getEndTime()) {
				return mid;
			}
			if (point > timeLine.get(mid).getStartTime()) {
				i = mid - 1;
				leftPart = false;
			}
			if (point < timeLine.get(mid).getEndTime()) {
				j = mid + 1;
				leftPart = true;
			}
		}
		if (leftPart == true)
			return mid + 0.5;// point靠右
		else
			return mid - 0.5;// point靠左
	}

	synchronized List<CloudSyncRequestTimeDuration> loadTimeLine(String conid,String userid, Context context) {

		// The first call for this user preloads at most 40 stored timelines, the rows with the
		// highest _id, because the order clause also carries the limit.
		if (timelines == null) {
			timelines = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
			Cursor c = null;
			try {
				c = DataBaseUtils.query2(context, CloudMsgTimeLineContract.contentUri, userid, null, null, null, " _id desc limit 40");
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						String id_con = c.getString(c
								.getColumnIndex("conversationid"));
						String timeline = c.getString(c
								.getColumnIndex("messageTimeLine"));

						// A row whose JSON cannot be parsed is skipped silently and stays out of
						// the cache.
						try {
							JSONObject json = new JSONObject(timeline);
							if (json != null) {
								JSONArray array = json.getJSONArray("timeline");
								List<CloudSyncRequestTimeDuration> msgTimeLine = new ArrayList<CloudSyncRequestTimeDuration>();
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										CloudSyncRequestTimeDuration tmpDuration = new CloudSyncRequestTimeDuration(
												object.getLong("starttime"),
												object.getLong("endtime"));
										msgTimeLine.add(tmpDuration);
									}
								}
								timelines.put(id_con, msgTimeLine);
							}
						} catch (JSONException e) {
						}
						c.moveToNext();
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// Returns the cached list itself, so the caller's edits change the cache before
		// saveTimeLine writes them out.
		if (timelines.containsKey(conid)) {
			return timelines.get(conid);
		}

		Cursor c = null;
		try {
			StringBuilder s = new StringBuilder();
			s.append("conversationid = ?");

	
			// Cache miss: query only this conversation's row.
			c = DataBaseUtils.query2(context, CloudMsgTimeLineContract.contentUri, userid, null, s.toString(),new String[] { conid }, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String id_con = c.getString(c
							.getColumnIndex("conversationid"));
					String timeline = c.getString(c
							.getColumnIndex("messageTimeLine"));

					try {
						JSONObject json = new JSONObject(timeline);
						if (json != null) {
							JSONArray array = json.getJSONArray("timeline");
							List<CloudSyncRequestTimeDuration> msgTimeLine = new ArrayList<CloudSyncRequestTimeDuration>();
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									CloudSyncRequestTimeDuration tmpDuration = new CloudSyncRequestTimeDuration(
											object.getLong("starttime"),
											object.getLong("endtime"));
									msgTimeLine.add(tmpDuration);
								}
							}
							timelines.put(id_con, msgTimeLine);
						}

					} catch (JSONException e) {

					}

					c.moveToNext();
				}
			} else {// 之前没和这个好友通信过， 添加一条空记录
				List<CloudSyncRequestTimeDuration> msgTimeLine = new ArrayList<CloudSyncRequestTimeDuration>();
				timelines.put(conid, msgTimeLine);

				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();
				json.put("timeline", array);

				ContentValues contentvalues = new ContentValues();
				contentvalues.put("conversationid",
						conid);
				contentvalues.put("messageTimeLine",
						json.toString());

				DataBaseUtils.insertValue(context, CloudMsgTimeLineContract.contentUri,userid, contentvalues);
			}
		} catch (Exception e) {
			// Failures are only printed. If the row existed but its JSON failed to parse, nothing
			// was cached and the final lookup returns null.
			e.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return timelines.get(conid);
	}

	/**
	 * Static, so it holds the class lock rather than any instance's lock. Each entry is written
	 * through updateValue on the row for its conversation id, never through insertValue. The first
	 * exception skips the remaining entries.
	 */
	public synchronized static void saveTimeLines(
			Map<String, List<CloudSyncRequestTimeDuration>> timelines,String userid,Context context) {
		try {

			if (timelines == null || timelines.isEmpty()) {

				return;
			}

			for (Map.Entry<String, List<CloudSyncRequestTimeDuration>> entry : timelines
					.entrySet()) {
				JSONObject json = new JSONObject();

				JSONArray array = new JSONArray();

				for (int i = 0; i < entry.getValue().size(); i++) {
					JSONObject object = new JSONObject();
					object.put("starttime", entry.getValue().get(i)
							.getStartTime());
					object.put("endtime", entry.getValue().get(i).getEndTime());
					array.put(i, object);
				}
				json.put("timeline", array);
				ContentValues contentvalues = new ContentValues();
				contentvalues.put("conversationid",
						entry.getKey());
				contentvalues.put("messageTimeLine",
						json.toString());
				DataBaseUtils.updateValue(context,
						CloudMsgTimeLineContract.contentUri,userid, 
						"conversationid=?",
						new String[] { entry.getKey() }, contentvalues);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the cached list for conid with timeLine and writes it to the existing row. The same
	 * list object is returned.
	 */
	synchronized List<CloudSyncRequestTimeDuration> saveTimeLine(String conid, List<CloudSyncRequestTimeDuration> timeLine, String userid, Context context) {
		if (timelines == null) {
			timelines = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
		}
		timelines.put(conid, timeLine);
		try {

			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			for (int i = 0; i < timeLine.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("starttime", timeLine.get(i).getStartTime());
				object.put("endtime", timeLine.get(i).getEndTime());
				array.put(i, object);
			}
			json.put("timeline", array);
			LogDispatcher.debug("im@roaming","[Roaming-writeTimeLine]FilewriteTimeLineFile timeline=" + array);
			ContentValues contentvalues = new ContentValues();
			contentvalues
					.put("conversationid", conid);
			contentvalues.put("messageTimeLine",json.toString());
			DataBaseUtils.updateValue(context, CloudMsgTimeLineContract.contentUri,
					userid, "conversationid=?",
					new String[] { conid }, contentvalues);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return timelines.get(conid);
	}

	/**
	 * True when some duration starts at or after starttime and ends at or before endtime, meaning
	 * it covers the whole queried range in this descending orientation. Example: (100,30) matches
	 * starttime 90 and endtime 40.
	 */
	synchronized boolean hasDurationWithin(
			List<CloudSyncRequestTimeDuration> timeLine, long starttime,long endtime) {

		if (timeLine == null) {
			return false;
		}

		for (CloudSyncRequestTimeDuration episode : timeLine) {
			if (episode.getStartTime() >= starttime	&& episode.getEndTime() <= endtime) {
				return true;
			}
		}

		return false;
	}

}
