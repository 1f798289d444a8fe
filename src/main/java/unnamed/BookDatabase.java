/*
 * Stores books and their chapter lists in a local SQLite database and returns rows as maps keyed
 * by column name. Book rows are keyed by the pair id and md. Chapter rows are keyed by cmd, point
 * back to their book through id and md, and point to neighbouring chapters through the prev and
 * next columns. Inserts skip rows whose key already exists, the delete methods remove a book's
 * chapters after the book, and rebuildChapterLinks fills empty next links. Each query, insert,
 * update and delete method holds the shared lock for its whole body.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.RandomUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for bookdb.db holding book rows (t_bookinfo) and chapter rows (t_chapterlist). Every
 * method opens and closes the database itself. Reads and writes all take dbLock, so a write on
 * a shared instance cannot close the database under a read.
 */
public final class BookDatabase extends SQLiteOpenHelper
{
	/**
	 * A zero-length array used only as the monitor that serializes every access. It is static, so
	 * it is shared across all instances.
	 */
	private static final byte[] dbLock = new byte[0];

	/**
	 * Version 2 of bookdb.db: opening a file stored with a lower version makes the framework call
	 * onUpgrade before first use.
	 */
	public BookDatabase(Context context) {
		super(context, "bookdb.db", null, 2);
	}
	
	/**
	 * Inserts one chapter and returns its new row id, or -1 if the insert fails. If a row with the
	 * same cmd already exists, it returns 0 without writing. All twelve keys used below must map
	 * to non-null values, because each is turned into a string with toString.
	 */
	public final long insertChapter(Map chapter) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			// Checking cmd first means a chapter that is already stored returns 0 instead of
			// reaching the primary key constraint on cmd.
			Cursor cursor = db.query("t_chapterlist", null, "cmd = ?", 
					new String[] { chapter.get("cmd").toString() }, null, null, null);
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.close();
					db.close();
					return rc;
				}
				cursor.close();
			}
			ContentValues cv = new ContentValues();
			cv.put("cmd", chapter.get("cmd").toString());
			cv.put("title", chapter.get("title").toString());
			cv.put("kurl", chapter.get("kurl").toString());
			// lno and the other number fields are passed as text; the INT columns store numeric
			// text as integers.
			cv.put("lno", chapter.get("lno").toString());
			cv.put("id", chapter.get("id").toString());
			cv.put("md", chapter.get("md").toString());
			cv.put("prevcmd", chapter.get("prevcmd").toString());
			cv.put("nextcmd", chapter.get("nextcmd").toString());
			cv.put("prevurl", chapter.get("prevurl").toString());
			cv.put("nexturl", chapter.get("nexturl").toString());
			cv.put("prevlno", chapter.get("prevlno").toString());
			cv.put("nextlno", chapter.get("nextlno").toString());
			rc = db.insert("t_chapterlist", null, cv);
			db.close();
		}
		return rc;
	}
	
	/**
	 * Returns every chapter of the book identified by id and md, one map per row, or an empty list
	 * if there are none. Rows are sorted on the text of cmd, so "10" comes before "9". lno,
	 * prevlno and nextlno are read as ints and the rest as strings.
	 */
	public final List queryChapterList(String id, String md) {
		synchronized(dbLock)
		{
			SQLiteDatabase db = getReadableDatabase();
			List mList = new ArrayList();
			Cursor cursor = db.query("t_chapterlist", null, "id = ? and md= ?", 
					new String[] { id, md }, null, null, "cmd asc");
			if( (cursor != null) && (cursor.getCount() > 0) )
			{
				cursor.moveToFirst();
			}
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false )
			{
				Map dr = new HashMap();
				dr.put("cmd", cursor.getString(cursor.getColumnIndex("cmd")));
				dr.put("title", cursor.getString(cursor.getColumnIndex("title")));
				dr.put("kurl", cursor.getString(cursor.getColumnIndex("kurl")));
				dr.put("lno", cursor.getInt(cursor.getColumnIndex("lno")));
				dr.put("id", cursor.getString(cursor.getColumnIndex("id")));
				dr.put("md", cursor.getString(cursor.getColumnIndex("md")));
				dr.put("prevcmd", cursor.getString(cursor.getColumnIndex("prevcmd")));
				dr.put("nextcmd", cursor.getString(cursor.getColumnIndex("nextcmd")));
				dr.put("prevurl", cursor.getString(cursor.getColumnIndex("prevurl")));
				dr.put("nexturl", cursor.getString(cursor.getColumnIndex("nexturl")));
				dr.put("prevlno", cursor.getInt(cursor.getColumnIndex("prevlno")));
				dr.put("nextlno", cursor.getInt(cursor.getColumnIndex("nextlno")));
				mList.add(dr);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return mList;
		}
	}
	
	/**
	 * Returns the chapter with this cmd as a map, or an empty map if none matches. cmd is the
	 * primary key, so the loop sees at most one row.
	 */
	public final Map findChapterByCmd(String cmd) {
		synchronized(dbLock)
		{
			SQLiteDatabase db = getReadableDatabase();
			Map dr = new HashMap();
			Cursor cursor = db.query("t_chapterlist", null, "cmd = ?", 
					new String[] { cmd }, null, null, null);
			if( (cursor != null) && (cursor.getCount() > 0) )
			{
				cursor.moveToFirst();
			}
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false )
			{
				dr.put("cmd", cursor.getString(cursor.getColumnIndex("cmd")));
				dr.put("title", cursor.getString(cursor.getColumnIndex("title")));
				dr.put("kurl", cursor.getString(cursor.getColumnIndex("kurl")));
				dr.put("lno", cursor.getInt(cursor.getColumnIndex("lno")));
				dr.put("id", cursor.getString(cursor.getColumnIndex("id")));
				dr.put("md", cursor.getString(cursor.getColumnIndex("md")));
				dr.put("prevcmd", cursor.getString(cursor.getColumnIndex("prevcmd")));
				dr.put("nextcmd", cursor.getString(cursor.getColumnIndex("nextcmd")));
				dr.put("prevurl", cursor.getString(cursor.getColumnIndex("prevurl")));
				dr.put("nexturl", cursor.getString(cursor.getColumnIndex("nexturl")));
				dr.put("prevlno", cursor.getInt(cursor.getColumnIndex("prevlno")));
				dr.put("nextlno", cursor.getInt(cursor.getColumnIndex("nextlno")));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return dr;
		}
	}
	
	/**
	 * For each chapter whose nextcmd is the empty string, finds the chapter that names it as
	 * prevcmd and copies that chapter's cmd, kurl and lno into nextcmd, nexturl and nextlno.
	 * Example: if c1 has nextcmd '' and c2 has prevcmd c1, kurl u2 and lno 3, then c1 ends with
	 * nextcmd c2, nexturl u2 and nextlno 3. Rows whose nextcmd is NULL are not matched, since NULL
	 * never equals ''.
	 */
	public final void rebuildChapterLinks() {
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			// Dropping mtest first lets the create below succeed even when a scratch table is
			// already present.
			db.execSQL("drop table IF EXISTS mtest");
			db.execSQL("create table mtest(cmd varchar(50),nextcmd varchar(50),"
					+ "nexturl varchar(1024),nextlno int)");
			// The condition b.cmd is not null drops chapters that have no successor, so only rows
			// that can be linked land in mtest.
			db.execSQL("insert into mtest(cmd,nextcmd,nexturl,nextlno) select "
					+ "a.[cmd],b.[cmd],b.[kurl],b.lno from t_chapterlist "
					+ "a left join t_chapterlist b on a.[cmd] = b.prevcmd where "
					+ "a.nextcmd='' and b.[cmd] is not null");
			// The outer where limits the update to chapters listed in mtest. Without it, the
			// subqueries would yield NULL for every other row and wipe those rows' next links. If
			// two chapters share one prevcmd, the scalar subqueries take only the first matching
			// row.
			db.execSQL("update t_chapterlist set nextcmd=(select nextcmd from mtest "
					+ "where t_chapterlist.cmd = mtest.cmd), nexturl=(select nexturl "
					+ "from mtest where t_chapterlist.cmd = mtest.cmd), nextlno="
					+ "(select nextlno from mtest where t_chapterlist.cmd = mtest.cmd) "
					+ "where t_chapterlist.cmd = (select cmd from mtest where "
					+ "t_chapterlist.cmd = mtest.cmd)");
			db.execSQL("drop table IF EXISTS mtest");
			db.close();
		}
	}
	
	/**
	 * Returns one map per book that matches whereClause and whereArgs, ordered by the text of info
	 * in descending order. Passing null for both returns every book. hasnew and hastrace are read
	 * as strings, so callers see "0" rather than 0.
	 */
	public final List queryBookInfoList(String whereClause, String[] whereArgs) {
		synchronized(dbLock)
		{
			SQLiteDatabase db = getReadableDatabase();
			List mList = new ArrayList();
			Cursor cursor = db.query("t_bookinfo", null, whereClause, 
					whereArgs, null, null, "info desc");
			if( (cursor != null) && (cursor.getCount() > 0) )
			{
				cursor.moveToFirst();
			}
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false )
			{
				Map dr = new HashMap();
				dr.put("id", cursor.getString(cursor.getColumnIndex("id")));
				dr.put("md", cursor.getString(cursor.getColumnIndex("md")));
				dr.put("title", cursor.getString(cursor.getColumnIndex("title")));
				dr.put("author", cursor.getString(cursor.getColumnIndex("author")));
				dr.put("type", cursor.getString(cursor.getColumnIndex("type")));
				dr.put("info", cursor.getString(cursor.getColumnIndex("info")));
				dr.put("latest", cursor.getString(cursor.getColumnIndex("latest")));
				dr.put("cmd", cursor.getString(cursor.getColumnIndex("cmd")));
				dr.put("key", cursor.getString(cursor.getColumnIndex("key")));
				dr.put("hasnew", cursor.getString(cursor.getColumnIndex("hasnew")));
				dr.put("hastrace", cursor.getString(cursor.getColumnIndex("hastrace")));
				mList.add(dr);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return mList;
		}
	}
	
	/**
	 * Returns the book with this id as a map, or an empty map if none. Because the key is id
	 * together with md, several rows can share an id; each one overwrites the same map, so the
	 * last row read wins.
	 */
	public final Map findBookById(String id) {
		synchronized(dbLock)
		{
			SQLiteDatabase db = getReadableDatabase();
			Map dr = new HashMap();
			Cursor cursor = db.query("t_bookinfo", null, "id = ?", 
					new String[] { id }, null, null, null);
			if( (cursor != null) && (cursor.getCount() > 0) )
			{
				cursor.moveToFirst();
			}
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false )
			{
				dr.put("id", cursor.getString(cursor.getColumnIndex("id")));
				dr.put("md", cursor.getString(cursor.getColumnIndex("md")));
				dr.put("title", cursor.getString(cursor.getColumnIndex("title")));
				dr.put("author", cursor.getString(cursor.getColumnIndex("author")));
				dr.put("type", cursor.getString(cursor.getColumnIndex("type")));
				dr.put("info", cursor.getString(cursor.getColumnIndex("info")));
				dr.put("latest", cursor.getString(cursor.getColumnIndex("latest")));
				dr.put("cmd", cursor.getString(cursor.getColumnIndex("cmd")));
				dr.put("key", cursor.getString(cursor.getColumnIndex("key")));
				dr.put("hasnew", cursor.getString(cursor.getColumnIndex("hasnew")));
				dr.put("hastrace", cursor.getString(cursor.getColumnIndex("hastrace")));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return dr;
		}
	}
	
	/**
	 * Looks a book up by its full key, so the map holds at most one row and is empty when the pair
	 * is not stored.
	 */
	public final Map findBookByIdAndMd(String id, String md) {
		synchronized(dbLock)
		{
			SQLiteDatabase db = getReadableDatabase();
			Map dr = new HashMap();
			Cursor cursor = db.query("t_bookinfo", null, "id = ? and md = ?", 
					new String[] { id, md }, null, null, null);
			if( (cursor != null) && (cursor.getCount() > 0) )
			{
				cursor.moveToFirst();
			}
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false )
			{
				dr.put("id", cursor.getString(cursor.getColumnIndex("id")));
				dr.put("md", cursor.getString(cursor.getColumnIndex("md")));
				dr.put("title", cursor.getString(cursor.getColumnIndex("title")));
				dr.put("author", cursor.getString(cursor.getColumnIndex("author")));
				dr.put("type", cursor.getString(cursor.getColumnIndex("type")));
				dr.put("info", cursor.getString(cursor.getColumnIndex("info")));
				dr.put("latest", cursor.getString(cursor.getColumnIndex("latest")));
				dr.put("cmd", cursor.getString(cursor.getColumnIndex("cmd")));
				dr.put("key", cursor.getString(cursor.getColumnIndex("key")));
				dr.put("hasnew", cursor.getString(cursor.getColumnIndex("hasnew")));
				dr.put("hastrace", cursor.getString(cursor.getColumnIndex("hastrace")));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return dr;
		}
	}
	
	/**
	 * Inserts a book and returns its new row id, or -1 if the insert fails. It returns 0 when the
	 * id and md pair already exists, or when either lock check reports the database as locked. id,
	 * md, author, type, info, latest, cmd and key must be non-null. hasnew and hastrace keep their
	 * column default of 0.
	 */
	public final long insertBookInfo(Map book) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			if(!(db.isDbLockedByOtherThreads()) && !(db.isDbLockedByCurrentThread()))
			{
				Cursor cursor = db.query("t_bookinfo", null, "id = ? and md = ?", 
						new String[] { book.get("id").toString(), book.get("md").toString() }, null, null, null);
				if(cursor != null)
				{
					if(cursor.getCount() > 0)
					{
						cursor.close();
						db.close();
						return rc;
					}
					cursor.close();
				}
				// When title is absent or null, the URL-decoded key is used instead. If decoding
				// throws, title stays the empty string, which the NOT NULL title column still
				// accepts.
				String title = "";
				if(book.containsKey("title") && (book.get("title") != null))
				{
					title = book.get("title").toString();
				}
				else
				{
					try {
						title = HttpUtility.getUrlDecodeString(book.get("key").toString());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				ContentValues cv = new ContentValues();
				cv.put("id", book.get("id").toString());
				cv.put("md", book.get("md").toString());
				cv.put("title", title);
				cv.put("author", book.get("author").toString());
				cv.put("type", book.get("type").toString());
				cv.put("info", book.get("info").toString());
				cv.put("latest", book.get("latest").toString());
				cv.put("cmd", book.get("cmd").toString());
				cv.put("key", book.get("key").toString());
				rc = db.insert("t_bookinfo", null, cv);
				db.close();
			}
		}
		return rc;
	}
	
	/**
	 * Writes one column per map entry into the book keyed by bid and bmd, and returns the number
	 * of rows changed. That number is 0 or 1, since the pair is the primary key. Each key is cast
	 * to String and used as the column name, so every key must be a t_bookinfo column.
	 */
	public final long updateBookInfo(String bid, String bmd, Map book) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = "id = ? and md = ?";
			String whereArgs[] = { bid, bmd };
			ContentValues cv = new ContentValues();
			Set entrys = book.entrySet();
			for (Iterator iter = entrys.iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object val = entry.getValue();
				// A null value fails the instanceof test, so it reaches the integer branch as the
				// text "".
				String sVal = (val == null) ? "" : val.toString();
				if(val instanceof String)
				{
					cv.put((String)entry.getKey(), sVal);
				}
				else
				{
					// non-string values are stored as integers, -1 if not parseable
					int iVal = RandomUtil.parseInt(sVal, -1);
					cv.put((String)entry.getKey(), iVal);
				}
			}
			rc = db.update("t_bookinfo", cv, whereClause, whereArgs);
			cv.clear();
			db.close();
		}
		return rc;
	}
	
	/**
	 * Removes the chapters of every book with this id, whatever its md, and returns the number of
	 * rows deleted.
	 */
	private long deleteChapterById(String id) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			rc = db.delete("t_chapterlist", "id = ?", new String[] { id });
			db.close();
		}
		return rc;
	}
	
	private long deleteChapterByIdAndMd(String id, String md) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			rc = db.delete("t_chapterlist", "id = ? and md = ?", new String[] { id, md });
			db.close();
		}
		return rc;
	}
	
	/**
	 * Deletes every book row with this id and then those books' chapters, but returns only the
	 * count of book rows. The database is closed before deleteChapterById reopens it. Taking
	 * dbLock again inside is allowed because Java monitors are reentrant.
	 */
	public final long deleteBookById(String id) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			rc = db.delete("t_bookinfo", "id = ?", new String[] { id });
			db.close();
			deleteChapterById(id);
		}
		return rc;
	}
	
	/**
	 * Works like deleteBookById for a single id and md pair; the count covers the book row, not
	 * its chapters.
	 */
	public final long deleteBookByIdAndMd(String id, String md) {
		long rc = 0;
		synchronized(dbLock)
		{
			SQLiteDatabase db = getWritableDatabase();
			rc = db.delete("t_bookinfo", "id = ? and md = ?", new String[] { id, md });
			db.close();
			deleteChapterByIdAndMd(id, md);
		}
		return rc;
	}
	
	/**
	 * Called when the file has no schema yet; creates searcht and the two data tables.
	 * t_chapterlist declares a cascading foreign key to t_bookinfo, and the delete methods also
	 * remove chapters with explicit deletes.
	 */
	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE searcht (autoid INTEGER primary key, kk TEXT )");
		database.execSQL("CREATE TABLE [t_bookinfo] ([id] NVARCHAR(50) NOT NULL," +
						   "[md] NVARCHAR(50) NOT NULL, " +
						   "[title] NVARCHAR(256) NOT NULL, " +
						   "[author] NVARCHAR(128), " +
						   "[type] NVARCHAR(128), " +
						   "[info] NVARCHAR(128), " +
						   "[latest] NVARCHAR(256), " +
						   "[cmd] NVARCHAR(50), " +
						   "[key] NVARCHAR(1024), " +
						   "[hasnew] INT DEFAULT (0)" +
						   ",[hastrace] INT DEFAULT (0)" +
						   ",CONSTRAINT [] PRIMARY KEY ([id], [md])" +
						   ");");
		database.execSQL("CREATE TABLE [t_chapterlist] (" +
						   "[cmd] NVARCHAR(50) NOT NULL, " +
						   "[title] NVARCHAR(128) NOT NULL, " +
						   "[kurl] NVARCHAR(1024) NOT NULL, " +
						   "[lno] INT DEFAULT (1), " +
						   "[id] NVARCHAR(50) NOT NULL, " +
						   "[md] NVARCHAR(50) NOT NULL, " +
						   "[prevcmd] NVARCHAR(50), " +
						   "[nextcmd] NVARCHAR(50), " +
						   "[prevurl] NVARCHAR(1024), " +
						   "[nexturl] NVARCHAR(1024), " +
						   "[prevlno] INT, " +
						   "[nextlno] INT, " +
						   "CONSTRAINT [idmd] FOREIGN KEY([id], [md]) REFERENCES [t_bookinfo]([id], [md]) ON DELETE CASCADE, " +
						   "CONSTRAINT [sqlite_autoindex_t_chapterlist_1] PRIMARY KEY ([cmd])" +
						   ");");
	}
	

	/**
	 * Runs when an existing file has a version lower than 2. It changes no schema and only applies
	 * the same next-link repair as rebuildChapterLinks, using the database handed in, which it
	 * leaves open.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table IF EXISTS mtest");
		db.execSQL("create table mtest(cmd varchar(50),nextcmd varchar(50),"
				+ "nexturl varchar(1024),nextlno int)");
		db.execSQL("insert into mtest(cmd,nextcmd,nexturl,nextlno) select "
				+ "a.[cmd],b.[cmd],b.[kurl],b.lno from t_chapterlist "
				+ "a left join t_chapterlist b on a.[cmd] = b.prevcmd where "
				+ "a.nextcmd='' and b.[cmd] is not null");
		db.execSQL("update t_chapterlist set nextcmd=(select nextcmd from mtest "
				+ "where t_chapterlist.cmd = mtest.cmd), nexturl=(select nexturl "
				+ "from mtest where t_chapterlist.cmd = mtest.cmd), nextlno="
				+ "(select nextlno from mtest where t_chapterlist.cmd = mtest.cmd) "
				+ "where t_chapterlist.cmd = (select cmd from mtest where "
				+ "t_chapterlist.cmd = mtest.cmd)");
		db.execSQL("drop table IF EXISTS mtest");
	}

}
