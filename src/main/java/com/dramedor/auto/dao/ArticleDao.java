/*
 * Persists Article objects in a local SQLite table and reads them back, grouped by an integer
 * article type that the caller passes in rather than one taken from the article. Every public
 * operation gets a database from DvrDatabaseHelper.acquire and hands it back through release in a
 * finally block, so each call stands alone and needs only a Context. Writes go through
 * buildInsertSql and toBindArgs, whose column order and placeholder count must match. Reads turn
 * each row back into an Article with fromCursor. Database failures are caught and printed, then
 * reported as false or as a partial list instead of being thrown.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleAttach;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章Dao
 */

public class ArticleDao {

	/**
	 * Every statement in this class builds its SQL from this name.
	 */
	public static final String tableName = "t_article_local_data";

	/**
	 * buildInsertSql, toBindArgs and fromCursor all use these column names, so renaming one
	 * changes the insert and the read-back together.
	 */
	public static final String articleIdColumn = "articleId";
	public static final String userIdColumn = "userId";
	public static final String userHeadpicColumn = "userHeadpic";
	public static final String nicknameColumn = "nickname";
	public static final String uploadTimeColumn = "uploadTime";
	public static final String clickCountColumn = "clickCount";
	public static final String praiseCountColumn = "praiseCount";
	public static final String favorityCountColumn = "favorityCount";
	public static final String commentCountColumn = "commentCount";
	public static final String channelIdColumn = "channelId";
	public static final String channelSubtitleColumn = "channelSubtitle";
	public static final String articleCategoryColumn = "articleCategory";
	public static final String categorySubtitleColumn = "categorySubtitle";
	public static final String titleColumn = "title";
	public static final String summaryColumn = "summary";
	public static final String commentSummaryColumn = "commentSummary";
	public static final String coverImageColumn = "coverImage";
	public static final String locationLongitudeColumn = "locationLongitude";
	public static final String locationLatitudeColumn = "locationLatitude";
	public static final String locationAddressColumn = "locationAddress";
	public static final String totalColumn = "total";
	public static final String typeColumn = "type";
	public static final String isTopColumn = "isTop";
	public static final String isHotColumn = "isHot";
	public static final String isRedColumn = "isRed";
	public static final String favoriteFlagColumn = "favoriteFlag";
	public static final String praiseFlagColumn = "praiseFlag";
	/**
	 * Holds the caller-supplied type given to saveArticle, and getArticlesByType and
	 * deleteArticlesByType filter on it; it is separate from typeColumn, which stores
	 * article.getType().
	 */
	public static final String articleTypeColumn = "articleType";
	/**
	 * Holds only the URL of the article's first attachment; fromCursor rebuilds a one-element
	 * attachment list from it.
	 */
	public static final String backup1Column = "backup1";

	/**
	 * Created lazily by getInstance and holding no other state, so every caller shares the same
	 * stateless object.
	 */
	private static ArticleDao instance;

	private ArticleDao() {

	}

	public static ArticleDao getInstance() {

		if (instance == null)
			instance = new ArticleDao();
		return instance;
	}

	/**
	 * A null article or context returns false before any database is opened.
	 */
	public boolean saveArticle(Article article, Context context, int articleType) {

		if (article == null || context == null) {

			return false;
		}
		return insertArticle(article, context, articleType);
	}

	/**
	 * The SQL and bind arguments are built outside the try, so only a failure inside execSQL is
	 * turned into a false result here.
	 */
	private boolean insertArticle(Article article, Context context, int articleType) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		boolean result = true;
		String sql = buildInsertSql();
		Object[] params = toBindArgs(article, articleType);
		try {
			db.execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// Runs on both the success and the failure path, so each acquire is matched by one
			// release.
			DvrDatabaseHelper.release(db);
		}
		return result;
	}

	/**
	 * A null context gives null. That is distinct from the empty list returned when no rows match
	 * or the query fails.
	 */
	public List<Article> getArticlesByType(Context context, int type) {

		if (context == null) {

			return null;
		}

		return queryArticlesByType(context, type);
	}

	private List<Article> queryArticlesByType(Context context, int type) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		Cursor cursor = null;
		List<Article> articles = new ArrayList<Article>();
		try {
			// Because type is an int, concatenation can only produce a numeric literal; for
			// example, type 2 yields "... WHERE articleType = 2".
			cursor = db.rawQuery("select * from " + tableName + " WHERE "
					+ articleTypeColumn + " = " + type, null);
			if (cursor != null) {

				while (cursor.moveToNext()) {

					Article article = fromCursor(cursor);
					articles.add(article);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Reached on every path, including when fromCursor throws partway through. In that
			// case the method still returns the articles already added before the failure.
			if (cursor != null) {

				cursor.close();
			}
			DvrDatabaseHelper.release(db);
		}
		return articles;
	}

	/**
	 * Removes every row stored under the given type and returns true even when none matched,
	 * because execSQL reports no row count.
	 */
	public boolean deleteArticlesByType(Context context, int type) {

		boolean result = true;
		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		try {
			db.execSQL(" DELETE FROM " + tableName + " WHERE "
					+ articleTypeColumn + " = " + type);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {

			DvrDatabaseHelper.release(db);
		}
		return result;
	}

	/**
	 * Empties the table for all article types at once.
	 */
	public boolean clearArticles(Context context) {

		boolean result = true;
		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		try {

			db.execSQL(" DELETE FROM " + tableName);
		} catch (Exception e) {

			e.printStackTrace();
			result = false;
		} finally {

			DvrDatabaseHelper.release(db);
		}
		return result;
	}

	private ContentValues toContentValues(Article article, int articleType) {

		ContentValues values = new ContentValues();
		values.put(articleIdColumn, article.getId());
		values.put(userIdColumn, article.getUserId());
		values.put(userHeadpicColumn, article.getUserHeadpic());
		values.put(nicknameColumn, article.getNickName());
		values.put(uploadTimeColumn, article.getUploadTime());
		values.put(clickCountColumn, article.getClickCount());
		values.put(praiseCountColumn, article.getPraiseCount());
		values.put(favorityCountColumn, article.getFavorityCount());
		values.put(commentCountColumn, article.getCommentCount());
		values.put(channelIdColumn, article.getChannelId());
		values.put(channelSubtitleColumn, article.getChannelSubtitle());
		values.put(articleCategoryColumn, article.getArticleCategory());
		values.put(categorySubtitleColumn, article.getCategorySubtitle());
		values.put(titleColumn, article.getTitle());
		values.put(summaryColumn, article.getSummary());
		values.put(commentSummaryColumn, article.getCommentSummary());
		values.put(coverImageColumn, article.getCoverImage());
		values.put(locationLongitudeColumn, article.getLocationLongitude());
		values.put(locationLatitudeColumn, article.getLocationLatitude());
		values.put(locationAddressColumn, article.getLocationAddress());
		values.put(totalColumn, article.getTotal());
		values.put(typeColumn, article.getType());
		values.put(isTopColumn, article.getIsTop());
		values.put(isHotColumn, article.getIsHot());
		values.put(isRedColumn, article.getIsRed());
		values.put(favoriteFlagColumn, article.getFavoriteFlag());
		values.put(praiseFlagColumn, article.getPraiseFlag());
		values.put(articleTypeColumn, articleType);
		values.put(backup1Column, article.getAttachList().get(0).getUrl());
		return values;
	}

	/**
	 * Lists 29 columns followed by 29 placeholders, in the same order as toBindArgs indices 0 to
	 * 28. Adding a column means adding its name here, one more "?", and a matching slot in
	 * toBindArgs. With "insert or replace", a row that conflicts with a unique or primary key
	 * replaces the stored row instead of failing.
	 */
	private String buildInsertSql() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("insert or replace").append(" into ").append(tableName).append("(")
				.append(articleIdColumn).append(",").append(userIdColumn).append(",").append(userHeadpicColumn).append(",")
				.append(nicknameColumn).append(",").append(uploadTimeColumn).append(",").append(clickCountColumn).append(",")
				.append(praiseCountColumn).append(",").append(favorityCountColumn).append(",").append(commentCountColumn).append(",")
				.append(channelIdColumn).append(",").append(channelSubtitleColumn).append(",").append(articleCategoryColumn).append(",")
				.append(categorySubtitleColumn).append(",").append(titleColumn).append(",").append(summaryColumn).append(",")
				.append(commentSummaryColumn).append(",").append(coverImageColumn).append(",").append(locationLongitudeColumn).append(",")
				.append(locationLatitudeColumn).append(",").append(locationAddressColumn).append(",").append(totalColumn).append(",")
				.append(typeColumn).append(",").append(isTopColumn).append(",").append(isHotColumn).append(",").append(isRedColumn).append(",")
				.append(favoriteFlagColumn).append(",").append(praiseFlagColumn).append(",").append(articleTypeColumn).append(",")
				.append(backup1Column).append(" )").append("values").append(" (")
				.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		return buffer.toString();
	}

	private Object[] toBindArgs(Article article, int articleType) {

		// The length must equal the placeholder count in buildInsertSql, or execSQL rejects the
		// statement.
		Object[] bindArgs = new Object[29];
		bindArgs[0] = article.getId();
		bindArgs[1] = article.getUserId();
		bindArgs[2] = article.getUserHeadpic();
		bindArgs[3] = article.getNickName();
		bindArgs[4] = article.getUploadTime();
		bindArgs[5] = article.getClickCount();
		bindArgs[6] = article.getPraiseCount();
		bindArgs[7] = article.getFavorityCount();
		bindArgs[8] = article.getCommentCount();
		bindArgs[9] = article.getChannelId();
		bindArgs[10] = article.getChannelSubtitle();
		bindArgs[11] = article.getArticleCategory();
		bindArgs[12] = article.getCategorySubtitle();
		bindArgs[13] = article.getTitle();
		bindArgs[14] = article.getSummary();
		bindArgs[15] = article.getCommentSummary();
		bindArgs[16] = article.getCoverImage();
		bindArgs[17] = article.getLocationLongitude();
		bindArgs[18] = article.getLocationLatitude();
		bindArgs[19] = article.getLocationAddress();
		bindArgs[20] = article.getTotal();
		bindArgs[21] = article.getType();
		bindArgs[22] = article.getIsTop();
		bindArgs[23] = article.getIsHot();
		bindArgs[24] = article.getIsRed();
		bindArgs[25] = article.getFavoriteFlag();
		bindArgs[26] = article.getPraiseFlag();
		// Stores the caller's grouping value, not anything read from the article.
		bindArgs[27] = articleType;
		// An empty attachment list stores "" rather than indexing into it. Only the first URL is
		// kept, so an article saved with three attachments is read back with one.
		bindArgs[28] = article.getAttachList().size() == 0 ? "" : article.getAttachList().get(0).getUrl();
		return bindArgs;
	}

	/**
	 * Columns are looked up by name on each row, so the select * queries work whatever the
	 * physical column order is.
	 */
	private Article fromCursor(Cursor cursor) {

		Article article = new Article();
		article.setId(cursor.getString(cursor.getColumnIndex(articleIdColumn)));
		article.setUserId(cursor.getString(cursor.getColumnIndex(userIdColumn)));
		article.setUserHeadpic(cursor.getString(cursor.getColumnIndex(userHeadpicColumn)));
		article.setNickName(cursor.getString(cursor.getColumnIndex(nicknameColumn)));
		article.setUploadTime(cursor.getString(cursor.getColumnIndex(uploadTimeColumn)));
		// Counts, totals, type and the flag columns are read as ints; all other fields are read as
		// strings.
		article.setClickCount(cursor.getInt(cursor.getColumnIndex(clickCountColumn)));
		article.setPraiseCount(cursor.getInt(cursor.getColumnIndex(praiseCountColumn)));
		article.setFavorityCount(cursor.getInt(cursor.getColumnIndex(favorityCountColumn)));
		article.setCommentCount(cursor.getInt(cursor.getColumnIndex(commentCountColumn)));
		article.setChannelId(cursor.getString(cursor.getColumnIndex(channelIdColumn)));
		article.setChannelSubtitle(cursor.getString(cursor.getColumnIndex(channelSubtitleColumn)));
		article.setArticleCategory(cursor.getString(cursor.getColumnIndex(articleCategoryColumn)));
		article.setCategorySubtitle(cursor.getString(cursor.getColumnIndex(categorySubtitleColumn)));
		article.setTitle(cursor.getString(cursor.getColumnIndex(titleColumn)));
		article.setSummary(cursor.getString(cursor.getColumnIndex(summaryColumn)));
		article.setCommentSummary(cursor.getString(cursor.getColumnIndex(commentSummaryColumn)));
		article.setCoverImage(cursor.getString(cursor.getColumnIndex(coverImageColumn)));
		article.setLocationLongitude(cursor.getString(cursor.getColumnIndex(locationLongitudeColumn)));
		article.setLocationLatitude(cursor.getString(cursor.getColumnIndex(locationLatitudeColumn)));
		article.setLocationAddress(cursor.getString(cursor.getColumnIndex(locationAddressColumn)));
		article.setTotal(cursor.getInt(cursor.getColumnIndex(totalColumn)));
		article.setType(cursor.getInt(cursor.getColumnIndex(typeColumn)));
		article.setIsTop(cursor.getInt(cursor.getColumnIndex(isTopColumn)));
		article.setIsHot(cursor.getInt(cursor.getColumnIndex(isHotColumn)));
		article.setIsRed(cursor.getInt(cursor.getColumnIndex(isRedColumn)));
		article.setFavoriteFlag(cursor.getInt(cursor.getColumnIndex(favoriteFlagColumn)));
		article.setPraiseFlag(cursor.getInt(cursor.getColumnIndex(praiseFlagColumn)));
		String url = cursor.getString(cursor.getColumnIndex(backup1Column));
		// TextUtils.isEmpty is true for both null and "", so a row saved with no attachments gets
		// no attachment list set. The article keeps whatever list its constructor gives it.
		if (!TextUtils.isEmpty(url)) {


			List<ArticleAttach> attachList = new ArrayList<>();
			ArticleAttach attach = new ArticleAttach();
			attach.setUrl(url);
			attachList.add(attach);
			article.setAttachList(attachList);
		}
		return article;
	}
}
