/*
 * Plays a voice clip from a url with MediaPlayer. A click creates a player and prepares it
 * asynchronously, and onPrepared starts playback. A second click, completion, an error or
 * detaching from the window all go through stop, which frees the player and shows the length. At
 * most one player exists at a time; a non-null player field means playback is in progress.
 */
package com.zenlelin.opp.im.widget.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.utils.CheckUtil;

/**
 * 语音播放控件：显示语音图标和时长，点击播放，播放中再点击停止
 */
public class AudioPlayWidget extends TextView implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private String url, length;
    private MediaPlayer player;

    public AudioPlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_voice, 0, 0, 0);
        setOnClickListener(this);
    }

    public void setUrl(String url) {
        // A different url stops any current playback so the old clip does not keep playing;
        // setting the same url leaves playback alone.
        if (!CheckUtil.checkEquels(url, this.url))
            stop();
        this.url = url;
    }

    public void setLength(String length) {
        this.length = length;
        // Refreshes the label only when idle, so the in-progress text stays during playback.
        if (player == null)
            stop();
    }

    @Override
    public void onClick(View v) {
        if (player != null) {
            stop();
            return;
        }
        if (CheckUtil.isNull(url)) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            stop();
            Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The in-progress text appears as soon as preparation starts, before any audio is heard.
        setText("播放中");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /** 停止播放，显示时长 */
    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // A null or empty length shows nothing; e.g. "5" shows 5".
        setText(CheckUtil.isNull(length) ? "" : length + "\"");
    }
}
