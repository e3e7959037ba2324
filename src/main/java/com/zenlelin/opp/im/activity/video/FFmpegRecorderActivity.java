/*
 * Extends the video recorder so finishing also hands back a thumbnail. finish copies the recorded
 * path into the path extra, writes a JPEG preview beside the video and puts its path in imagePath,
 * all on the same intent before super.finish runs.
 */
package com.zenlelin.opp.im.activity.video;

import android.graphics.Bitmap;

import com.nortebex.common.VedioCreateActivity;
import com.nortebex.utils.TakePictureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制视频：由 VedioCreateActivity 录制，返回时带上视频路径 path 和缩略图路径 imagePath
 */
public class FFmpegRecorderActivity extends VedioCreateActivity {

    @Override
    public void finish() {
        // 确定时 VedioCreateActivity 把视频放进 getIntent() 的 "file" 并以它作结果
        String path = getIntent().getStringExtra("file");
        // Without a file, as when leaving without confirming, the extras are left alone.
        if (path != null) {
            getIntent().putExtra("path", path);
            Bitmap thumb = TakePictureUtil.getVideoThumbnail(path, 320, 320);
            if (thumb != null) {
                // Example: video /a/v.mp4 gives the thumbnail /a/v.mp4.jpg.
                File image = new File(path + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(image);
                    thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    getIntent().putExtra("imagePath", image.getPath());
                } catch (IOException e) {
                    // A write failure is only logged and imagePath stays unset, while path is
                    // still returned.
                    e.printStackTrace();
                }
            }
        }
        super.finish();
    }
}
