/*
 * Binds a list of HomeModel posts to feed rows and turns taps on those rows into Handler messages.
 * getView reuses a Holder stored as the row's tag. It resets each view that an earlier post may
 * have changed, then takes one of two branches. Gift posts hide the action bar and comments;
 * ordinary posts show counts, a featured tag, a guide line, and one or all comments built by
 * addCommentView. Taps that open a profile, photo viewer or video player are handled here; other
 * actions send a Message whose what code marks the control and whose arg1 is the row position.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.common.PhotoViewActivity;
import com.nortebex.model.CommentModel;
import com.nortebex.model.HomeModel;
import com.nortebex.ui.mine.StudentActivity;
import com.nortebex.ui.mine.TeacherPersonActivity;
import com.nortebex.utils.TimeUtil;
import com.nortebex.view.CircleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	private List<HomeModel> list;
	/**
	 * Avatar display settings, built once in initOption and shared by every row.
	 */
	private DisplayImageOptions options;
	private Handler handler;
	/**
	 * Loads post pictures at 800x800, showing defaultBitmap until the picture arrives.
	 */
	private FinalBitmap finalBitmap;
	private Bitmap defaultBitmap;
	private ImageLoader imageLoader;
	/**
	 * Colour for the recipient's name inside the gift caption built in getView.
	 */
	private int light_red;

	/**
	 * Resolves the placeholder bitmap and colour once, so getView does not decode or look them up
	 * per row. Every row action is sent to handler.
	 */
	public HomeAdapter(Activity context, List<HomeModel> list, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test_img01);
		this.handler = handler;
		light_red = context.getResources().getColor(R.color.color_light_red);
		initOption();
	}

	/**
	 * Avatars show person_default while loading, for an empty uri and on failure. They are cached
	 * in memory and on disk, downsampled by powers of two, and drawn round by
	 * CircleBitmapDisplayer. The shared ImageLoader must be initialised with a configuration
	 * before its first displayImage call.
	 */
	private void initOption() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.person_default)
				.showImageForEmptyUri(R.drawable.person_default)
				.showImageOnFail(R.drawable.person_default).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer()).build();
		// ImageLoader初始化
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the post.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Inflates and looks up the views only for a new row; recycled rows reuse the Holder kept
		// in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.home_item, null);

			holder.rlImg = (RelativeLayout) convertView
					.findViewById(R.id.home_item_rl);
			holder.llOperate = (LinearLayout) convertView
					.findViewById(R.id.home_item_rl_item);
			holder.llItem = (LinearLayout) convertView
					.findViewById(R.id.home_item);
			holder.ivImg = (ImageView) convertView
					.findViewById(R.id.home_item_iv_img);
			holder.ivVc = (ImageView) convertView
					.findViewById(R.id.home_item_iv_vc);
			holder.ivFace = (ImageView) convertView
					.findViewById(R.id.home_item_iv_face);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.home_item_tv_name);
			holder.tvTimes = (TextView) convertView
					.findViewById(R.id.home_item_tv_time);
			holder.tvAlarm = (TextView) convertView
					.findViewById(R.id.home_item_iv_alarm);
			holder.tvVoice = (AudioPlayWidget) convertView
					.findViewById(R.id.home_item_ll_vv);
			holder.tvLoc = (TextView) convertView
					.findViewById(R.id.home_item_tv_location);
			holder.tvTips = (TextView) convertView
					.findViewById(R.id.home_item_tv_tips);

			holder.tvGift = (TextView) convertView
					.findViewById(R.id.home_item_tv_gift);
			holder.tvThank = (TextView) convertView
					.findViewById(R.id.home_item_tv_thank);

			holder.tvLove = (TextView) convertView
					.findViewById(R.id.home_item_love);
			holder.tvComments = (TextView) convertView
					.findViewById(R.id.home_item_comment);
			holder.tvMulti = (TextView) convertView
					.findViewById(R.id.home_item_tv_multi);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.home_item_tv_content);

			holder.tvGuide = (TextView) convertView
					.findViewById(R.id.home_item_tv_guide);
			holder.llComment = (LinearLayout) convertView
					.findViewById(R.id.home_ll_comment);
			holder.tvMore = (TextView) convertView
					.findViewById(R.id.home_item_tv_more);

			holder.love = (LinearLayout) convertView
					.findViewById(R.id.home_item_ll_love);
			holder.comment = (LinearLayout) convertView
					.findViewById(R.id.home_item_ll_comment);
			holder.share = (LinearLayout) convertView
					.findViewById(R.id.home_item_ll_share);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Hidden up front because only giftType 1 shows it again; a recycled row could otherwise
		// keep it from an earlier gift post.
		holder.tvThank.setVisibility(View.GONE);
		final HomeModel model = list.get(position);
		System.out.println("headpic->" + model.headpic);
		imageLoader.displayImage(model.headpic, holder.ivFace, options);
		// Opens the poster's profile: identity_id "1" goes to StudentActivity, anything else
		// (including null) to TeacherPersonActivity, passing identity and userno.
		holder.ivFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent person = new Intent();
				if ("1".equals(model.identity_id)) {
					person.setClass(context, StudentActivity.class);
				} else {
					person.setClass(context, TeacherPersonActivity.class);
				}
				person.putExtra("identity", model.identity_id);
				person.putExtra("userno", model.userno);
				context.startActivity(person);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Sends what 9 with the row position.
		holder.tvAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 9;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		// Posters whose identity_id is not "1" get the teacher suffix after their name.
		if ("1".equals(model.identity_id)) {
			holder.tvName.setText(model.username);
		} else {
			holder.tvName.setText(model.username + "老师");
		}
		holder.tvTimes.setText(TimeUtil.getFormatDateWord(model.createtime));

		// A non-empty vurl makes this a video post: the play overlay ivVc is shown and the
		// thumbnail still comes from model.pic.
		if (model.vurl != null && !"".equals(model.vurl)) {
			System.out.println("--vurl-->" + model.vurl);
			holder.tvMulti.setVisibility(View.GONE);
			holder.rlImg.setVisibility(View.VISIBLE);
			holder.ivVc.setVisibility(View.VISIBLE);
			finalBitmap.display(holder.ivImg, model.pic, 800, 800, null,
					defaultBitmap);
			// Tapping the thumbnail hands the video url to any app that plays video/mp4.
			holder.ivImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(model.vurl);
					it.setDataAndType(uri, "video/mp4");
					context.startActivity(it);
				}
			});

		} else {
			// Image post: pic holds comma-separated urls. For example "a.jpg,b.jpg" splits into 2,
			// so a.jpg is shown and the multi-picture badge tvMulti becomes visible.
			holder.ivVc.setVisibility(View.GONE);
			holder.rlImg.setVisibility(View.VISIBLE);
			String[] pics = model.pic.split(",");
			finalBitmap.display(holder.ivImg, pics[0], 800, 800, null,
					defaultBitmap);
			if (pics.length == 1) {
				holder.tvMulti.setVisibility(View.GONE);
			} else {
				holder.tvMulti.setVisibility(View.VISIBLE);
			}
			// The viewer gets the whole comma list and starts at index 0.
			holder.ivImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent pv = new Intent(context, PhotoViewActivity.class);
					pv.putExtra("index", 0);
					pv.putExtra("imagelist", model.pic);
					context.startActivity(pv);
					context.overridePendingTransition(R.anim.zoomin,
							R.anim.alpha_outto);
				}
			});
		}
		// A long press on the picture sends the same what 6 as a long press on the row.
		holder.ivImg.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.arg1 = position;
				handler.sendMessage(msg);
				return true;
			}
		});

		// getDistance formats metres; the suffix follows the number.
		holder.tvLoc.setText(getDistance(model.distance) + "内");
		// Without a voice url the player is hidden and its url cleared, so a recycled row does not
		// keep the previous post's recording.
		if (CheckUtil.isNull(model.subjectVoice)) {
			holder.tvVoice.setVisibility(View.GONE);
			holder.tvVoice.setUrl("");
		} else {
			holder.tvVoice.setVisibility(View.VISIBLE);
			holder.tvVoice.setLength(model.voiceLength);
			holder.tvVoice.setUrl(model.subjectVoice);

		}

		// Only null hides the text; an empty string still shows an empty line.
		if (model.content == null) {
			holder.tvContent.setVisibility(View.GONE);
		} else {
			holder.tvContent.setText(model.content);
			holder.tvContent.setVisibility(View.VISIBLE);
		}
		
		// Gift posts replace the action bar and comments with a caption naming the recipient.
		if (model.giftType != 0) {

			holder.tvTips.setText("");
			holder.tvTips.setBackgroundResource(R.drawable.home_flower);
			holder.tvTips.setVisibility(View.VISIBLE);
			holder.tvGift.setVisibility(View.VISIBLE);
			holder.tvGuide.setVisibility(View.GONE);
			// A null name is replaced on the model itself, so the span lengths below never see
			// null.
			if (model.toUserName == null) {
				model.toUserName = "";
			}
			SpannableString ss;
			// Type 1 caption puts the name after a two-character prefix. With a 3-character name
			// the span runs from 2 to 5, colouring exactly the name. Only this type offers the
			// thank button, which sends what 10.
			if (model.giftType == 1) {
				String str = "送给" + model.toUserName + "的礼物作品";
				ss = new SpannableString(str);
				ss.setSpan(new ForegroundColorSpan(light_red), 2,
						(model.toUserName.length() + 2),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tvThank.setVisibility(View.VISIBLE);
				holder.tvThank.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Message msg = new Message();
						msg.what = 10;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
			} else {
				// Other gift types start with the name, so the span runs from 0 to the name's
				// length.
				String str = model.toUserName + "摇到的礼物作品";
				ss = new SpannableString(str);
				ss.setSpan(new ForegroundColorSpan(light_red), 0,
						model.toUserName.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tvThank.setVisibility(View.GONE);
			}
			holder.tvGift.setText(ss);
			// Gift rows get their own background; the ordinary branch sets white again, so
			// recycled rows switch cleanly.
			holder.llOperate.setVisibility(View.GONE);
			holder.llComment.setVisibility(View.GONE);
			holder.llItem.setBackgroundResource(R.drawable.home_item_bg);
		} else {
			// A nonzero isFine shows the featured tag, which reuses tvTips with a different
			// background than the gift flower.
			if (model.isFine == 0) {
				holder.tvTips.setVisibility(View.GONE);
			} else {

				holder.tvTips.setBackgroundResource(R.drawable.home_tips);
				holder.tvTips.setVisibility(View.VISIBLE);
				holder.tvTips.setText("精选");

			}
			holder.llOperate.setVisibility(View.VISIBLE);
			holder.llItem.setBackgroundColor(Color.WHITE);
			holder.tvGift.setVisibility(View.GONE);
			// The guide line is hidden for a null, empty or literal "null" teacher name. Otherwise
			// it shows the school and teacher name when school is non-null, and the name alone
			// otherwise.
			if (model.tearchername == null || "".equals(model.tearchername)
					|| "null".equals(model.tearchername)) {
				holder.tvGuide.setVisibility(View.GONE);
				holder.tvGuide.setText("");
			} else {
				holder.tvGuide.setVisibility(View.VISIBLE);
				if (model.school != null) {
					holder.tvGuide.setText(model.school + "  "
							+ model.tearchername);
				} else {
					holder.tvGuide.setText(model.tearchername);
				}
			}
			// Comment section: hidden when there are no comments, otherwise rebuilt from scratch.
			if (model.commentarr == null || model.commentarr.size() == 0) {
				holder.llComment.setVisibility(View.GONE);
				holder.tvMore.setVisibility(View.GONE);
			} else {

				int size = model.commentarr.size();
				holder.llComment.setVisibility(View.VISIBLE);
				// The container comes from a recycled row, so old comment views must go before new
				// ones are added.
				holder.llComment.removeAllViews();
				// The more/collapse link sends what 3 with the position; this method only reads
				// isExpand and never changes it.
				holder.tvMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 3;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
				// Expanded: all comments are shown, and the collapse label appears only when there
				// is more than one.
				if (model.isExpand) {
					for (int i = 0; i < size; i++) {
						CommentModel cm = model.commentarr.get(i);
						holder.llComment.addView(addCommentView(cm, i, position,
								i));
					}
					if (size > 1) {
						holder.tvMore.setText("收起");
						holder.tvMore.setVisibility(View.VISIBLE);
					} else {
						holder.tvMore.setVisibility(View.GONE);
					}
				} else {

					if (size > 1) {
						holder.tvMore.setText("查看更多评论");
						holder.tvMore.setVisibility(View.VISIBLE);

						// collapsed: only the first comment is shown
						holder.llComment.removeAllViews();
						for (int i = 0; i < 1; i++) {
							CommentModel cm = model.commentarr.get(i);
							holder.llComment.addView(addCommentView(cm, i,
									position, i));
						}
					} else {

						holder.llComment.removeAllViews();
						for (int i = 0; i < size; i++) {
							CommentModel cm = model.commentarr.get(i);
							holder.llComment.addView(addCommentView(cm, i,
									position, i));
						}
						holder.tvMore.setVisibility(View.GONE);
					}
				}
			}
			// Counts appear in brackets only when nonzero, e.g. praise 4 gives the label followed
			// by "(4)".
			if (model.praise == 0) {
				holder.tvLove.setText("送礼物");
			} else {
				holder.tvLove.setText("送礼物" + "(" + model.praise + ")");
			}
			if (model.comments == 0) {
				holder.tvComments.setText("评论");
			} else {
				holder.tvComments.setText("评论" + "(" + model.comments + ")");
			}
			// ispraise picks the filled or empty heart icon.
			if (model.ispraise == 0) {
				holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.home_item_love, 0, 0, 0);
			} else {
				holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.home_item_love_p, 0, 0, 0);
			}

			// Sends what 0 with the position and the poster's userid in obj. Comment sends 1 and
			// share sends 2, each with the position.
			holder.love.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = position;
					msg.obj = model.userid;
					handler.sendMessage(msg);
				}
			});
			holder.comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
		}

		// A long press anywhere on the row sends what 6 with the position.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.arg1 = position;
				handler.sendMessage(msg);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Inflates a fresh view for one comment, so nothing is recycled. Clicks carry position and
	 * index so the handler can find the comment in list.
	 */
	private View addCommentView(final CommentModel cm, int i,
			final int position, final int index) {
		View view = inflater.inflate(R.layout.home_item_comment, null);
		TextView tvName = (TextView) view
				.findViewById(R.id.home_item_tv_teacher);
		TextView tvTeacher = (TextView) view
				.findViewById(R.id.home_item_id_teacher);
		TextView tvTime = (TextView) view.findViewById(R.id.home_item_tv_time);
		TextView tvReplyName = (TextView) view.findViewById(R.id.home_item_tv_reply);
		TextView tvReply = (TextView) view.findViewById(R.id.home_item_reply);
		TextView tvComment = (TextView) view
				.findViewById(R.id.home_item_tv_content);
		AudioPlayWidget tvAudio = (AudioPlayWidget) view
				.findViewById(R.id.home_item_tv_vedio);
		String name = cm.username == null ? "" : cm.username;
		tvName.setText(name);
		// The teacher tag shows for any identity_id other than "1".
		if (!"1".equals(cm.identity_id)) {
			tvTeacher.setVisibility(View.VISIBLE);
		} else {
			tvTeacher.setVisibility(View.GONE);
		}
		// A p_userno that is null, empty or "0" means the comment replies to no one, so the reply
		// marker and name are hidden.
		if (cm.p_userno == null || "".equals(cm.p_userno)
				|| "0".equals(cm.p_userno)) {
			tvReply.setVisibility(View.GONE);
			tvReplyName.setVisibility(View.GONE);
		} else {
			tvReply.setVisibility(View.VISIBLE);
			tvReplyName.setVisibility(View.VISIBLE);
			tvReplyName.setText(cm.p_username);
		}
		// A comment with a voice url shows the audio player instead of the text. A text comment is
		// drawn plain, with no background or drawables and left aligned.
		if (CheckUtil.isNull(cm.voiceUrl)) {
			tvComment.setText(cm.content);
			tvComment.setBackgroundResource(0);
			tvComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvComment.setGravity(Gravity.LEFT);
			tvComment.setVisibility(View.VISIBLE);
			tvAudio.setVisibility(View.GONE);
		} else {
			tvComment.setVisibility(View.GONE);
			tvAudio.setVisibility(View.VISIBLE);
			tvAudio.setLength(cm.voiceLength);
			tvAudio.setUrl(cm.voiceUrl);
		}
		tvTime.setText(TimeUtil.getFormatDateWord(cm.createtime));
		// Looks the comment up again in list at click time, using position and index, instead of
		// using the cm passed in.
		tvName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentModel cm = list.get(position).commentarr.get(index);
				Intent person = new Intent();
				if ("1".equals(cm.identity_id)) {
					person.setClass(context, StudentActivity.class);
				} else {
					person.setClass(context, TeacherPersonActivity.class);
				}
				person.putExtra("identity", cm.identity_id);
				person.putExtra("userno", cm.userno);
				context.startActivity(person);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		tvReplyName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentModel cm = list.get(position).commentarr.get(index);
				// The one replied to wrote a comment on this work (a reply takes its p_userno from
				// one), so the identity is that comment's, not the replier's.
				String identity = null;
				// If several comments share that userno, the last one wins. With no match,
				// identity stays null and the teacher screen opens.
				for (CommentModel target : list.get(position).commentarr) {
					if (cm.p_userno.equals(target.userno)) {
						identity = target.identity_id;
					}
				}
				Intent person = new Intent();
				if ("1".equals(identity)) {
					person.setClass(context, StudentActivity.class);
				} else {
					person.setClass(context, TeacherPersonActivity.class);
				}
				person.putExtra("identity", identity);
				person.putExtra("userno", cm.p_userno);
				context.startActivity(person);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Tapping a comment sends what 5; a long press sends what 4. Both carry the row position
		// in arg1 and the comment index in arg2.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = position;
				msg.arg2 = index;
				handler.sendMessage(msg);
			}
		});

		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = position;
				msg.arg2 = index;
				handler.sendMessage(msg);
				return true;
			}
		});
		return view;
	}

	/**
	 * Metres above 1000 become kilometres with two decimals, e.g. 1500 gives "1.50km". Exactly
	 * 1000 stays in metres as "1000.00" followed by the metre unit. The ".00" pattern drops a
	 * leading zero, so 0.5 gives ".50".
	 */
	private String getDistance(float distance) {
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String val;
		if (distance > 1000) {
			val = decimalFormat.format(distance / 1000) + "km";
		} else {
			val = decimalFormat.format(distance) + "米";
		}
		return val;
	}

	/**
	 * Views of one row, looked up once at inflation and reused while the row is recycled.
	 */
	static class Holder {
		private RelativeLayout rlImg;
		private LinearLayout llOperate;
		private LinearLayout llItem;
		private ImageView ivVc, ivImg;
		private ImageView ivFace;
		private TextView tvName, tvTimes, tvLoc, tvAlarm, tvTips, tvMulti;
		private TextView tvGift, tvThank;
		private AudioPlayWidget tvVoice;
		private TextView tvLove, tvComments;
		private LinearLayout love, comment, share;
		private TextView tvContent, tvGuide;
		private LinearLayout llComment;
		private TextView tvMore;
	}

}
