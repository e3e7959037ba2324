/*
 * Works with files in the movingoffice/file folder on external storage, creating a named file
 * there only when storage is mounted.
 */
package com.nortebex.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SdcardUtil {
    
    /**
     * Fixed once, when the class loads, from the external storage root.
     */
    public static final String savePath = getRoot() + "/movingoffice/file/";
    /** 是否有sd卡 */
    public static boolean isSdcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
    public static File getRoot() {
        return Environment.getExternalStorageDirectory();
    }
    
    /**
     * 创建文件 需要使用时调用
     * @param fileName
     * @return 是否创建成功
     */
    public static boolean createFile(String fileName) {
        boolean flag = false;
        if (isSdcardExist()) {
            File dir = new File(savePath);
            if(!dir.exists()) {
                dir.mkdirs();
            }    
            File file = new File(savePath + fileName);            
            if(!file.exists()) {
                try {
                    flag = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }  
}
