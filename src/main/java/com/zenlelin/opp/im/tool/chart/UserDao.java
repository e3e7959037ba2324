/*
 * Stores contacts in the uers table of the shared database, keyed by the username column.
 * saveContactList rebuilds the table from a full list, while saveContact and deleteContact change
 * single rows. getContactList reads all rows into a map keyed by username and recomputes each
 * contact's header letter, which is never stored. ChartManager uses this as the backing store for
 * its in-memory contact map.
 */
package com.zenlelin.opp.im.tool.chart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.zenlelin.opp.im.utils.CheckUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户数据库
 */
public class UserDao {
	/**
	 * 聊天资料表名
	 */
	public static final String TABLE_NAME = "uers";
	/**
	 * 聊天资料nick(昵称)字段
	 */
	public static final String COLUMN_NAME_NICK = "nick";
	/**
	 * 聊天资料avtar字段
	 */
	public static final String COLUMN_AVTAR = "avtar";
	/**
	 * 聊天资料hid字段
	 */
	public static final String COLUMN_HID = "hid";
	/**
	 * 聊天资料环信id字段
	 */
	public static final String COLUMN_NAME_ID = "username";
	/**
	 * 身份字段
	 */
	public static final String IDENTITY_ID = "identity_id";

	/**
	 * 拼音字段
	 */
	public static final String COLUMN_PINYIN = "pinyin";
	/**
	 * 陌生人字段
	 */
	public static final String COLUMN_NAME_IS_STRANGER = "is_stranger";
	/**
	 * uid字段
	 */
	public static final String COLUMN_UID = "uid";

	/**
	 * 数据库帮助器对象
	 */
	private DbOpenHelper dbHelper;

	/**
	 * 除自己外的所有人信息
	 * 
	 * @param context
	 */
	public UserDao(Context context) {
		// Uses the shared DbOpenHelper, so this DAO works on the same database as every other one.
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友列表
	 * 
	 * @param contactList
	 *            好友列表
	 */
	public void saveContactList(List<User> contactList) {
		// Every row is deleted before the inserts, so the table ends up holding exactly the given
		// list, and an empty list empties it; the delete and the inserts run without a
		// transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 删除所有数据
			db.delete(TABLE_NAME, "1=1", null);

			for (User user : contactList) {
				// 用于向数据表中添加新的数据
				ContentValues values = new ContentValues();
				// 以键值对的形式保存数据
				// 环信id
				values.put(COLUMN_NAME_ID, user.getUsername());
				// 头像
				values.put(COLUMN_AVTAR, user.getAvatar());
				//uid
				values.put(COLUMN_UID, user.getUid());
				// pinying
				values.put(COLUMN_PINYIN, user.getPingYing());
				values.put(IDENTITY_ID, user.getIdentity_id());
				// The nick is put only when non-null, but replace rewrites the whole row, so a
				// null nick still leaves the column null.
				if (user.getNick() != null)
					// 昵称
					values.put(COLUMN_NAME_NICK, user.getNick());
				// 向数据表中添加新的数据（替换已存在的相同列新值）
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 获取好友列表
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Rebuilds each User from its row; header is not a column, so it is derived here from the
		// nick, or from the username when the nick is empty.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			// 查询数据库中user表中所有数据
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);

			while (cursor.moveToNext()) {
				String username = cursor
						.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
				User user = new User();
				user.setUsername(username);
				user.setNick(nick);
				String headerName = null;
				if (!TextUtils.isEmpty(user.getNick())) {
					headerName = user.getNick();
				} else {
					headerName = user.getUsername();
				}
				user.setIdentity_id(cursor.getInt(cursor
						.getColumnIndex(IDENTITY_ID)));
				// 头像
				user.setAvatar(cursor.getString(cursor
						.getColumnIndex(COLUMN_AVTAR)));
				// uid
				user.setUid(cursor.getInt(cursor.getColumnIndex(COLUMN_UID)));
				// 拼音
				user.setPingYing((cursor.getString(cursor
						.getColumnIndex(COLUMN_PINYIN))));
				// 设置首字母
				if (username.equals("item_new_friends") || username.equals("item_groups")) {
					user.setHeader("");
				} else if (CheckUtil.isNull(headerName) || Character.isDigit(headerName.charAt(0))) {
					user.setHeader("#");
				} else {
					if (CheckUtil.isNull(headerName)) {
						user.setHeader("#");
					} else {
						List<HanziToPinyin.Token> data = HanziToPinyin.getInstance()
								.get(headerName.substring(0, 1));

						// An empty token list means the character has no pinyin entry, and '#' is
						// used instead of reading element 0.
						if (data.size() == 0) {
							user.setHeader("#");
						} else {
							user.setHeader(HanziToPinyin.getInstance()
									.get(headerName.substring(0, 1)).get(0).target
									.substring(0, 1).toUpperCase());
							char header = user.getHeader().toLowerCase()
									.charAt(0);
							if (header < 'a' || header > 'z') {
								user.setHeader("#");
							}
						}

					}

				}
				// Usernames are the primary key, so each map key holds exactly one row.
				users.put(username, user);
			}
			cursor.close();
			return users;
		}
		return users;
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	public void deleteContact(String username) {
		// Removes only the row with that username; if none matches, nothing changes.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 用于删除数据表中的一行或多行数据，返回值:int类型
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { username });
		}
	}

	/**
	 * 保存一个联系人信息
	 * 
	 * @param user
	 */
	public void saveContact(User user) {
		// replace keyed by username overwrites this contact's whole row and leaves the other rows
		// alone.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 用于向数据表中添加新的数据
		ContentValues values = new ContentValues();
		// 以键值对的形式保存数据
		// 环信id
		values.put(COLUMN_NAME_ID, user.getUsername());
		// 头像
		values.put(COLUMN_AVTAR, user.getAvatar());
		//uid
		values.put(COLUMN_UID, user.getUid());
		// pinying
		values.put(COLUMN_PINYIN, user.getPingYing());
		values.put(IDENTITY_ID, user.getIdentity_id());
		// As in saveContactList, a null nick leaves the column null after the replace.
		if (user.getNick() != null)
			// 昵称
			values.put(COLUMN_NAME_NICK, user.getNick());
		if (db.isOpen()) {
			// 用于向数据表中添加新的数据（替换新值），返回值：long型
			db.replace(TABLE_NAME, null, values);
		}
	}
}
