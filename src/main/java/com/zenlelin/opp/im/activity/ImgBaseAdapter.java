/*
 * Adds shared image options to the list adapter base, so avatar rows show default_avg while an
 * image is missing, loading or failed, and loaded images are cached in memory and on disc.
 */
package com.zenlelin.opp.im.activity;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenlelin.opp.im.R;

import java.util.List;

/**
 * 带头像的列表适配器基类，options 为默认头像的图片配置
 */
public abstract class ImgBaseAdapter extends MBaseAdapter {
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_avg)
            .showImageOnLoading(R.drawable.default_avg)
            .showImageOnFail(R.drawable.default_avg)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    public ImgBaseAdapter(Context context, List<?> data, int layoutRes) {
        super(context, data, layoutRes);
    }
}
