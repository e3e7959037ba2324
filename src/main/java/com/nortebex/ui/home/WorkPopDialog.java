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
    
    @Override
    protected void initData(List<MapModel> data)
    {
        // The options are added in display order. The key is the value a selection reports, and
        // the value is the label shown to the user.
        MapModel model=new MapModel();
        model.key="camera";
        model.value="相机";
        data.add(model);
        
        MapModel model1=new MapModel();
        model1.key="photos";
        model1.value="相册";
        data.add(model1);
        
        MapModel model2=new MapModel();
        model2.key="video";
        model2.value="视频";
        data.add(model2);
        
    }


}
