/*
 * Reads and writes the groups table through the shared DbOpenHelper and maps each row to a Group.
 * GROUP_ID is the primary key, so saveGroup replaces any row with the same id, and getGroupList
 * returns the rows in a map keyed by that id. Each method first checks that the database is open;
 * when it is not, reads return an empty map or null and writes do nothing.
 */
package com.zenlelin.opp.im.tool.chart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 群数据库
 */
public class GroupDao {
	/**
	 * 群服务器 id
	 */
	public static final String _ID = "SERVER_ID";
	/**
	 * 群环信 gid
	 */
	public static final String GROUP_ID = "GROUP_ID";
	/**
	 * 群名
	 */
	public static final String GROUP_NAME = "GROUP_NAME";
	/**
	 * 群头像
	 */
	public static final String GROUP_AVATAR = "GROUP_AVATAR";
	/**
	 * 创建者id
	 */
	public static final String CREATE_ID = "CREATE_ID";
	/**
	 * 公告
	 */
	public static final String NOTICE = "NOTICE";

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "groups";
	/**
	 * 数据库帮助者
	 */
	private DbOpenHelper dbHelper;

	/**
	 * 创建群数据库对象
	 * 
	 * @param context
	 *            当前上下文
	 */
	public GroupDao(Context context) {
		// All DAOs share this one helper and its database connection.
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 查询群列表
	 * 
	 * @return 群列表map集合
	 */
	public Map<String, Group> getGroupList() {
		// Reads every row; since GROUP_ID is the primary key, each map key holds exactly one
		// group.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, Group> groups = new HashMap<String, Group>();
		if (db.isOpen()) {
			// 查询数据库中groups表中所有数据
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);

			while (cursor.moveToNext()) {
				String gid = cursor
						.getString(cursor.getColumnIndex(GROUP_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(GROUP_NAME));
				String avatar = cursor.getString(cursor
						.getColumnIndex(GROUP_AVATAR));
				String notice = cursor.getString(cursor
						.getColumnIndex(NOTICE));
				Long id = cursor.getLong(cursor
						.getColumnIndex(_ID));
				String createId = cursor.getString(cursor
						.getColumnIndex(CREATE_ID));
				Group group = new Group();
				group.groupId = gid;
				group.id = id;
				group.name = name;
				group.avatar = avatar;
				group.createId = createId;
				group.notice = notice;
				groups.put(gid, group);
			}
			cursor.close();
			return groups;
		}
		return groups;
	}

	/**
	 * 按圈子环信id查询圈子
	 * 
	 * @return 圈子实体，未找到时为null
	 */
	public Group getById(String hid) {
		// Lookup by group id with a bound argument; the primary key allows at most one match, and
		// the result stays null when there is none.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Group group = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from groups where " + GROUP_ID + "=?", new String[]{hid});
			while (cursor.moveToNext()) {
				String gid = cursor
						.getString(cursor.getColumnIndex(GROUP_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(GROUP_NAME));
				String avatar = cursor.getString(cursor
						.getColumnIndex(GROUP_AVATAR));
				String notice = cursor.getString(cursor
						.getColumnIndex(NOTICE));
				Long id = cursor.getLong(cursor
						.getColumnIndex(_ID));
				String createId = cursor.getString(cursor
						.getColumnIndex(CREATE_ID));
				group = new Group();
				group.groupId = gid;
				group.id = id;
				group.name = name;
				group.avatar = avatar;
				group.createId = createId;
				group.notice = notice;
			}
			cursor.close();
			return group;
		}
		return group;
	}

	/**
	 * 删除圈子
	 * 
	 * @param hid
	 *            圈子环信id
	 */
	public void deleteGroup(String hid) {
		// Removes the row with that group id; if no row matches, nothing changes and no error is
		// raised.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 用于删除数据表中的一行或多行数据，返回值:int类型
			db.delete(TABLE_NAME, GROUP_ID + " = ?",
					new String[] { hid });
		}
	}

	/**
	 * 保存圈子
	 * 
	 * @param group
	 *            圈子实体
	 */
	public void saveGroup(Group group) {
		// replace deletes any row with the same GROUP_ID and inserts this one, so every column is
		// overwritten, including with nulls.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 用于向数据表中添加新的数据
		ContentValues values = new ContentValues();
		// 以键值对的形式保存数据
		// 环信id
		values.put(GROUP_ID, group.groupId);
		values.put(_ID, group.id);
		// name
		values.put(GROUP_NAME, group.name);
		// 头像
		values.put(GROUP_AVATAR, group.avatar);
		// 创建者id
		values.put(CREATE_ID, group.createId);
		values.put(NOTICE, group.notice);

		// The values are built before the open check, and a closed database skips the write
		// without notice.
		if (db.isOpen()) {
			// 用于向数据表中添加新的数据（替换新值），返回值：long型
			db.replace(TABLE_NAME, null, values);
		}
	}
}
