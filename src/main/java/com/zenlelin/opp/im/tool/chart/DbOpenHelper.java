/*
 * Owns the one SQLite database shared by UserDao and GroupDao and creates the contact,
 * new_friends_msgs and groups tables the first time it is opened. Every caller gets the same
 * helper through getInstance. closeDB closes the database and clears the singleton, so the next
 * getInstance builds a fresh helper.
 */
package com.zenlelin.opp.im.tool.chart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库缓存帮助类
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * 对象实例
	 */
	private static DbOpenHelper instance;
	/**
	 * 用户环信id,昵称， 头像，环信id,拼音 字段
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_AVTAR + " TEXT, "
			+ UserDao.COLUMN_UID + " INTEGER, "
			+ UserDao.IDENTITY_ID + " INTEGER, "
			+ UserDao.COLUMN_PINYIN + " text, "
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";
	/**
	 * 好友申请与通知表
	 */
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ "new_friends_msgs" + " ("
			+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username" + " TEXT, "
			+ "nickname" + " TEXT, "
			+ "groupid" + " TEXT, "
			+ "groupname" + " TEXT, "
			+ "reason" + " TEXT, "
			+ "status" + " INTEGER, "
			+ "isInviteFromMe" + " INTEGER, "
			+ "time" + " TEXT); ";
	/**
	 * 圈子_id,圈子环信id，圈子名字，头像，创建者用户id, 公告
	 */
	private static final String GROUP_TABLE = "CREATE TABLE "
			+ GroupDao.TABLE_NAME + " (" + GroupDao._ID + " INTEGER,"
			+ GroupDao.GROUP_ID + " TEXT PRIMARY KEY,"
			+ GroupDao.GROUP_NAME + " TEXT,"
			+ GroupDao.GROUP_AVATAR + " TEXT,"
			+ GroupDao.CREATE_ID + " TEXT,"
			+ GroupDao.NOTICE + " TEXT" + ");";

	/**
	 * 创建数据库
	 * 
	 * @param context
	 */
	private DbOpenHelper(Context context) {
		// The file name is fixed, so every account on the device uses the same database.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * 返回帮助类实例
	 * 
	 * @param context
	 * @return
	 */
	public static DbOpenHelper getInstance(Context context) {

		if (instance == null) {
			// The application context is held so the singleton does not keep a short-lived
			// Activity.
			instance = new DbOpenHelper(context.getApplicationContext());

		}
		return instance;
	}

	/**
	 * 返回数据库名
	 * 
	 * @return
	 */
	private static String getUserDatabaseName() {
		return "im_chartdb";
	}

	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 生成用户表
		db.execSQL(USERNAME_TABLE_CREATE);
		// 好友申请与通知
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		// 我的圈子
		db.execSQL(GROUP_TABLE);

	}

	/**
	 * Nothing runs on upgrade, so existing tables keep their old schema when DATABASE_VERSION
	 * rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase may open the database only to close it; any failure is
				// printed and the singleton is still cleared.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
