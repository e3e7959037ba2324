/*
 * Holds process-wide settings: server base URLs built from one system property, shared refresh
 * flags that screens set and read, and folder paths under external storage.
 */
package com.nortebex.config;

import android.os.Environment;

public class Config {

    /**
     * 服务器地址
     */
    public static String newsPace = System.getProperty("nortebex.server", "http://203.0.113.12:9000");
    /**
     * Built once when the class loads from the value newsPace has then, so reassigning newsPace
     * later leaves newsRes, namesPace and url unchanged.
     */
    public static String newsRes = newsPace + "/res/";
    public static String namesPace = newsPace + "/";
    public static String url = newsRes;

    /**
     * Mutable static flags with no synchronization, all false at start.
     */
    public static boolean myDataRefresh = false;

    public static boolean actRefresh = false;

    public static boolean homeFragmentRefresh = false;

    public static boolean voteRefresh = false;

    public static boolean loginout = false;

    /**
     * Evaluated the first time Config is loaded, so reading any Config field resolves the external
     * storage path.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory()
            .toString();

    public static final String APP_FOLDER = ROOT_DIR + "/nortebex/";


    public static final String RECORD_AUDIO_FOLDER = APP_FOLDER
            + "record/audio/";

}
