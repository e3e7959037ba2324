/*
 * Runs a one-to-one chat with the user named in the username extra. Every change reloads the whole
 * conversation through refresh, which also resets its unread count and sets
 * BaseMainActivity.updateMessage; refresh runs on resume, on each message from that user while the
 * screen is in front, and after a send succeeds. Text, a picked picture and a held-down voice
 * recording are each wrapped in a message body and handed to send, which reports failure with a
 * toast. The mode button swaps the text box and send button for the record widget.
 */
package com.zenlelin.opp.im.activity.msg;

import com.nortebex.config.Config;
import com.nortebex.utils.TakePictureUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.zenlelin.opp.im.BaseMainActivity;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.ImgBaseAdapter;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.zenlelin.opp.im.widget.RecordWidget;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 单聊：显示与 username 的会话（打开即标为已读），发送文字、相册图片和按住录制的语音，
 * 页面显示时对方发来的消息随到随显示
 */
public class ChartActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * username identifies the peer and the conversation, avatar is the peer's picture, and hid
	 * comes from preferences and is passed to every record call.
	 */
	private String username, avatar, hid;
	private ListView listView;
	private ImageView ivMode;
	private EditText etInput;
	private RecordWidget record;
	private TextView tvSend;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private TakePictureUtil tpu = new TakePictureUtil();
	/**
	 * Keeps a repeated ACTION_DOWN from starting a second recording while one runs.
	 */
	private boolean recording;

	/**
	 * Registered only between onResume and onPause; messages from anyone else are ignored here.
	 */
	private EMMessageListener listener = new EMMessageListener() {
		@Override
		public void onMessage(EMMessage message) {
			if (username.equals(message.getFrom()))
				refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		// Expects username, avatar and nickname extras, as ContactsSearchActivity supplies.
		Bundle bundle = getIntent().getExtras();
		username = bundle.getString("username");
		avatar = bundle.getString("avatar");
		hid = preference.getString("hid");
		((TextView) findViewById(R.id.chart_title)).setText(bundle.getString("nickname"));
		listView = (ListView) findViewById(R.id.chart_list);
		ivMode = (ImageView) findViewById(R.id.chart_iv_mode);
		etInput = (EditText) findViewById(R.id.chart_et_input);
		record = (RecordWidget) findViewById(R.id.chart_record);
		tvSend = (TextView) findViewById(R.id.chart_tv_send);
		findViewById(R.id.chart_back).setOnClickListener(this);
		findViewById(R.id.chart_iv_image).setOnClickListener(this);
		ivMode.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// 按下开始录音，松开停止，录音可用时发送；手势被取消则放弃录音
		record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!recording) {
						recording = true;
						record.startRecord(ChartActivity.this, hid);
					}
					break;
				case MotionEvent.ACTION_UP:
					recording = false;
					if (record.stopRecord(ChartActivity.this, hid)) {
						// Only a recording for which stopRecord returns true is sent, with its
						// file and the widget's seconds parsed as an integer.
						send(EMMessage.Type.VOICE, new VoiceMessageBody(new File(record.getVoicePath()),
								Integer.parseInt(record.getSeconds())));
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					recording = false;
					// A cancelled gesture, such as one a parent takes over, throws the recording
					// away.
					record.discardRecord();
					break;
				default:
					break;
				}
				// Returning true keeps the whole gesture on the widget, so UP or CANCEL always
				// arrive here.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added before the reload, so a message arriving during or after it triggers another
		// refresh.
		EMChatManager.getInstance().addMessageListener(listener);
		refresh();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().removeMessageListener(listener);
		super.onPause();
	}

	/** 重新读取会话（旧的在前），并清零未读数；消息列表再显示时随之刷新 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		// Opening or reloading the chat counts as reading it, so the count drops to zero each
		// time.
		conversation.resetUnreadMsgCount();
		BaseMainActivity.updateMessage = true;
		messages.clear();
		// Filled in place because the adapter holds this same list object.
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
	}

	private void send(EMMessage.Type type, MessageBody body) {
		EMMessage message = EMMessage.createSendMessage(type);
		message.addBody(body);
		// The peer's username is the recipient.
		message.setReceipt(username);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// runOnUiThread makes refresh, which updates the adapter, run on the UI thread
				// whichever thread calls back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chart_back) {
			finish();
		} else if (id == R.id.chart_iv_mode) {
			// 文字输入和按住录音之间切换
			boolean toRecord = record.getVisibility() != View.VISIBLE;
			// The record widget's visibility is the mode: when hidden, a tap shows it, hides the
			// text box and send button, and switches the icon to the keyboard image for going
			// back.
			record.setVisibility(toRecord ? View.VISIBLE : View.GONE);
			etInput.setVisibility(toRecord ? View.GONE : View.VISIBLE);
			tvSend.setVisibility(toRecord ? View.GONE : View.VISIBLE);
			ivMode.setImageResource(toRecord ? R.drawable.icon_user_keybord : R.drawable.icon_user_record);
		} else if (id == R.id.chart_tv_send) {
			String text = etInput.getText().toString().trim();
			// Blank or whitespace-only text sends nothing and leaves the box as it is.
			if (text.length() == 0)
				return;
			// The box is cleared at once, before the send result is known.
			etInput.setText("");
			send(EMMessage.Type.TXT, new TextMessageBody(text));
		} else if (id == R.id.chart_iv_image) {
			tpu.selectPictrue(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with request code 2 go to tpu, which is given 200 by 200 and returns a map
		// holding the picture's path, or null, in which case nothing is sent.
		if (requestCode == 2) {
			HashMap<String, Object> picture = tpu.onStartPicDepotResult(this, data, 200, 200);
			if (picture != null)
				send(EMMessage.Type.IMAGE, new ImageMessageBody(new File((String) picture.get("path"))));
		}
	}

	/** 服务器返回的头像是相对路径时补上资源地址 */
	private static String avatarUrl(String url) {
		// Example: a value starting with http is kept, a relative value such as a/b.jpg becomes
		// Config.newsRes followed by a/b.jpg, and a value CheckUtil.isNull accepts is returned
		// unchanged.
		return CheckUtil.isNull(url) || url.startsWith("http") ? url : Config.newsRes + url;
	}

	/**
	 * Binds rows from the activity's messages list; the inherited options give default avatars.
	 */
	class MessageAdapter extends ImgBaseAdapter {
		/**
		 * Message pictures are cached in memory only and have no placeholder image.
		 */
		private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

		MessageAdapter() {
			super(ChartActivity.this, messages, R.layout.item_chart_message);
		}

		@Override
		protected void newView(View view) {
			ViewHolder holder = new ViewHolder();
			holder.avatar = (CircleImageView) view.findViewById(R.id.chart_item_avatar);
			holder.time = (TextView) view.findViewById(R.id.chart_item_time);
			holder.text = (TextView) view.findViewById(R.id.chart_item_text);
			holder.image = (ImageView) view.findViewById(R.id.chart_item_image);
			holder.voice = (AudioPlayWidget) view.findViewById(R.id.chart_item_voice);
			// The holder is stored as the tag so holderView reaches the child views without
			// searching again.
			view.setTag(holder);
		}

		@Override
		protected void holderView(View view, Object itemObject) {
			EMMessage message = (EMMessage) itemObject;
			ViewHolder holder = (ViewHolder) view.getTag();
			// Rows from the peer show the avatar extra; all others show the avatar saved under the
			// preference key avtar.
			String url = username.equals(message.getFrom()) ? avatar : preference.getString("avtar");
			ImageLoader.getInstance().displayImage(avatarUrl(url), holder.avatar, options);
			holder.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			// All three parts get their visibility set on every bind because a recycled row may
			// still show the previous message's kind.
			holder.text.setVisibility(message.getType() == EMMessage.Type.TXT ? View.VISIBLE : View.GONE);
			holder.image.setVisibility(message.getType() == EMMessage.Type.IMAGE ? View.VISIBLE : View.GONE);
			holder.voice.setVisibility(message.getType() == EMMessage.Type.VOICE ? View.VISIBLE : View.GONE);
			switch (message.getType()) {
			case TXT:
				holder.text.setText(((TextMessageBody) message.getBody()).getMessage());
				break;
			case IMAGE:
				String path = ((ImageMessageBody) message.getBody()).getLocalUrl();
				// The local file path is loaded through a file URI.
				ImageLoader.getInstance().displayImage("file://" + path, holder.image, imageOptions);
				break;
			case VOICE:
				VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
				holder.voice.setUrl(voice.getLocalUrl());
				// The voice length is handed to the widget as text.
				holder.voice.setLength(String.valueOf(voice.getLength()));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Child views of one message row, found once in newView.
	 */
	class ViewHolder {
		CircleImageView avatar;
		TextView time;
		TextView text;
		ImageView image;
		AudioPlayWidget voice;
	}
}
