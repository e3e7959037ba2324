/*
 * Fills the pop-up menu with three choices in order, camera, photos and video, each a MapModel
 * whose key names the choice and whose value holds its label text.
 */
package com.nortebex.ui.home;

import android.content.Context;

import com.zenlelin.opp.im.dialog.MapModel;
import com.zenlelin.opp.im.dialog.PopDialog;

import java.util.List;

public class WorkPopDialog extends PopDialog
{
    
    public WorkPopDialog(Context context)
    {
        super(context);
    }
    
    /**
     * Appends to the list it is given, so any entries already in it stay before these three.
     */
    @Override
    protected void initData(List<MapModel> data)
    {
        MapModel camera=new MapModel();
        camera.key="camera";
        camera.value="相机";
        data.add(camera);
        
        MapModel photos=new MapModel();
        photos.key="photos";
        photos.value="相册";
        data.add(photos);
        
        MapModel video=new MapModel();
        video.key="video";
        video.value="视频";
        data.add(video);
        
    }


}
