/*
 * Serves the province, city and zone lookups from a bundled SQLite database. openDatabase copies
 * that database from a raw resource to working/address2.db on external storage and opens it. Every
 * query method takes that open handle. The String[] queries return name and id pairs: provinces
 * unfiltered, cities filtered by province id, zones filtered by city id. The Jon variants load
 * whole tables into AreaModel objects, with pid set to the parent's id so callers can link the
 * levels themselves.
 */
package com.nortebex.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.nortebex.R;
import com.nortebex.model.AreaModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	/**
	 * This path is read once, when the class loads.
	 */
	private static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/working";
	private static final String DATABASE_FILENAME = "address2.db";

	public static SQLiteDatabase openDatabase(Context context) {
		String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
		File dir = new File(DATABASE_PATH);
		// The directory has to exist before the file is created and written below.
		if (!dir.exists())
			dir.mkdirs();
		File dbf = new File(databaseFilename);
		// The raw resource is copied out only when the file is absent. An existing file is opened
		// as is and never replaced; a copy that fails is removed, so the next call copies again.
		if (!dbf.exists()) {
			try {
				// A failure here is only logged; the FileOutputStream below still tries to create
				// the file.
				dbf.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 从raw资源中复制省市区数据库
			InputStream is = context.getResources().openRawResource(R.raw.china_province_city_zone);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[1024];
				int count = 0;
				// The bytes are copied in 1024-byte chunks until read returns -1 at the end of the
				// stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dbf.delete();
			} catch (IOException e) {
				e.printStackTrace();
				dbf.delete();
			}

		}

		// If the copy was deleted above, this opens or creates a database at the same path instead
		// of the bundled one.
		return SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
	}

	/**
	 * Returns each province as {ProName, ProSort}. The first row is read before any check, so
	 * T_Province is expected to have rows.
	 */
	public static List<String[]> queryProvince(SQLiteDatabase db) {
		String[] row;
		String sql;
		List<String[]> list = new ArrayList<String[]>();
		sql = "select ProName,ProSort from T_Province";
		Cursor cursor = db.rawQuery(sql, null);
		// This prints the column count, which is 2, not the number of rows.
		System.out.println(cursor.getColumnCount());
		cursor.moveToFirst();
		do {
			row = new String[] { cursor.getString(0), cursor.getString(1) };
			list.add(row);
		} while (cursor.moveToNext());
		return list;
	}

	/**
	 * pid is bound as a parameter and matched against ProID; each match becomes {CityName,
	 * CitySort}, and no match gives an empty list.
	 */
	public static List<String[]> queryCity(SQLiteDatabase db, String pid) {
		String[] row;
		String sql;
		List<String[]> list = new ArrayList<String[]>();
		System.out.println("pid->" + pid);
		sql = "select CityName,CitySort from T_City where ProID = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { pid });
		System.out.println("Count_city->" + cursor.getColumnCount());
		while (cursor.moveToNext()) {
			row = new String[] { cursor.getString(0), cursor.getString(1) };
			list.add(row);
		}
		return list;
	}

	/**
	 * cid is matched against CityID; each match becomes {ZoneName, ZoneID}, and the log line
	 * prints the row count.
	 */
	public static List<String[]> queryArea(SQLiteDatabase db, String cid) {
		System.out.println("cid->" + cid);
		String[] row;
		String sql;
		List<String[]> list = new ArrayList<String[]>();
		sql = "select ZoneName,ZoneID from T_Zone where CityID = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { cid });
		System.out.println(cursor.getCount() + "-aList->" + cid);
		while (cursor.moveToNext()) {
			row = new String[] { cursor.getString(0), cursor.getString(1) };
			list.add(row);
		}

		return list;
	}

	/**
	 * Same rows as queryProvince. id holds ProSort.
	 */
	public static List<AreaModel> queryProvinceJon(SQLiteDatabase db) {

		String sql;
		List<AreaModel> list = new ArrayList<AreaModel>();
		sql = "select ProName,ProSort from T_Province";
		Cursor cursor = db.rawQuery(sql, null);
		System.out.println(cursor.getColumnCount());
		// It reads the first row before checking, the same way queryProvince does.
		cursor.moveToFirst();
		do {
			AreaModel model = new AreaModel();
			model.name = cursor.getString(0);
			model.id = cursor.getString(1);
			list.add(model);
		} while (cursor.moveToNext());
		return list;
	}

	/**
	 * Loads every city. For example, a row (name, CitySort, ProID) gives id = CitySort and pid =
	 * ProID.
	 */
	public static List<AreaModel> queryCityJon(SQLiteDatabase db) {
		String sql;
		List<AreaModel> list = new ArrayList<AreaModel>();
		sql = "select CityName,CitySort,ProID from T_City";
		Cursor cursor = db.rawQuery(sql, null);
		System.out.println("Count_city->" + cursor.getColumnCount());
		while (cursor.moveToNext()) {
			AreaModel model = new AreaModel();
			model.name = cursor.getString(0);
			model.id = cursor.getString(1);
			model.pid = cursor.getString(2);
			list.add(model);
		}
		return list;
	}

	/**
	 * Loads every zone, with id = ZoneID and pid = CityID.
	 */
	public static List<AreaModel> queryAreaJon(SQLiteDatabase db) {
		String sql;
		List<AreaModel> list = new ArrayList<AreaModel>();
		sql = "select ZoneName,ZoneID,CityID from T_Zone";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			AreaModel model = new AreaModel();
			model.name = cursor.getString(0);
			model.id = cursor.getString(1);
			model.pid = cursor.getString(2);
			list.add(model);
		}
		return list;
	}

}
