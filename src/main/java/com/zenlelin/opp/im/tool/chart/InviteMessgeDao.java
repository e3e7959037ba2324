/*
 * Stores and lists friend request messages in the new_friends_msgs table through the shared
 * DbOpenHelper instance. saveMessage inserts a row and writes the new row id back into the
 * message. updateMessage changes columns of the row with a given id. getMessagesList turns every
 * row into an InviteMessage, highest id first. Each method does nothing when the database is not
 * open, and listing then returns an empty list.
 */
package com.zenlelin.opp.im.tool.chart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请消息数据库
 */
public class InviteMessgeDao {
	/**
	 * 好友申请表名
	 */
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	/**
	 * 申请人环信id字段
	 */
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存一条申请消息，并记下它的id
	 * 
	 * @param message
	 */
	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_FROM, message.getFrom());
			values.put(COLUMN_NAME_REASON, message.getReason());
			values.put(COLUMN_NAME_TIME, message.getTime());
			// The status goes in as its ordinal; a null status throws here, before anything is
			// inserted.
			values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
			// insert returns -1 when the row cannot be written, so the id becomes -1 in that case;
			// the long result is narrowed to int.
			message.setId((int) db.insert(TABLE_NAME, null, values));
		}
	}

	/**
	 * 更新一条申请消息
	 * 
	 * @param msgId
	 * @param values
	 */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The id is bound as a string argument; values names only the columns to change, and
			// nothing changes when no row has that id.
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(msgId) });
		}
	}

	/**
	 * 获取申请消息，新的在前。表中不分用户，数据库随本机保存，uid 不参与查询
	 * 
	 * @param uid
	 * @return
	 */
	public List<InviteMessage> getMessagesList(Integer uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by "
					+ COLUMN_NAME_ID + " desc", null);
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				// Maps the stored ordinal back through values(); a stored number outside 0 to 3
				// throws ArrayIndexOutOfBoundsException.
				msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor
						.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
				msgs.add(msg);
			}
			cursor.close();
		}
		return msgs;
	}
}
