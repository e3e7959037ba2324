/*
 * Shows one teacher's avatar, name, age with a sex badge and a follow button, and toggles
 * following on the server. Data arrives through the constructor or setData, and the views arrive
 * through onContentCreate. initData runs from both and draws only once data and all four views
 * exist, so whichever comes last fills the screen. A click on the button calls toggleFocus, which
 * picks removeFocus or addFocus from data.isFocus and flips that flag and the label on success.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortebex.R;
import com.nortebex.common.BaseFragment;
import com.nortebex.config.Config;
import com.nortebex.model.TeacherModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 老师Fragment
 */
@SuppressLint("ValidFragment")
public class ShakeTeacherFragment extends BaseFragment implements View.OnClickListener
{
	@ViewInject(id = R.id.tp_iv_img) private ImageView avatar;
	@ViewInject(id = R.id.tp_tv_name) private TextView name;
	@ViewInject(id = R.id.tp_tv_id) private TextView age;
	@ViewInject(id = R.id.shake_friend_attention) private TextView attention;
	private Context context;
	private TeacherModel data;
	private DialogLoading loading;
	/**
	 * Shows the default student avatar while loading, for an empty URI and on failure, and caches
	 * images in memory and on disk.
	 */
	private DisplayImageOptions avatarOptions;
	
	/**
	 * This is the no-argument constructor the framework uses to re-create the fragment. In that
	 * case data remains null, and onCreate takes context from the host activity.
	 */
	public ShakeTeacherFragment()
	{
	
	}
	
	/**
	 * The activity uses this constructor; data may be null until setData supplies it.
	 */
	public ShakeTeacherFragment(Context context, TeacherModel data)
	{
		this.data = data;
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_student_avatar).showImageForEmptyUri(R.drawable.default_student_avatar).showImageOnLoading(R.drawable.default_student_avatar).showImageOnFail(R.drawable.default_student_avatar).cacheInMemory(true).cacheOnDisc(true)
				.build();
		// The loading dialog uses the host activity, which the constructor's context also is.
		context = getActivity();
		loading = new DialogLoading(context);
	}
	
	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		addContentView(R.layout.fragment_shake_teacher);
		initData();
	}
	
	/**
	 * May be called before the views exist; initData then skips, and onContentCreate later draws
	 * the stored data.
	 */
	public void setData(TeacherModel data)
	{
		this.data = data;
		initData();
	}
	
	private void initData()
	{
		if (data != null && name != null && age != null && avatar != null && attention != null)
		{
			// The avatar field takes priority, and headpic is used when it is empty.
			if (!CheckUtil.isNull(data.avatar))
			{
				ImageLoader.getInstance().displayImage(data.avatar, avatar, avatarOptions);
			}
			else
			{
				ImageLoader.getInstance().displayImage(data.headpic, avatar, avatarOptions);
			}
			name.setText(data.nickname);
			// Any sex value other than 男 gets the girl badge.
			if (CheckUtil.checkEquels(data.sex, "男"))
			{
				age.setBackgroundResource(R.drawable.icon_man_mark);
			}
			else
			{
				age.setBackgroundResource(R.drawable.icon_girl_mark);
			}
			age.setText(data.age + "岁");
			if (data.isFocus)
			{
				attention.setText("取消关注");
			}
			else
			{
				attention.setText("关注");
			}
			// The click listener is attached only after data is shown, so toggleFocus always has
			// data.
			attention.setOnClickListener(this);
		}
	}
	
	private void toggleFocus()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Both requests identify the target teacher by uid.
		params.put("destUid", data.uid);
		loading.show();
		// The current flag picks the call: if the teacher is already followed, the tap unfollows.
		if (data.isFocus)
		{
			HttpServiceUtil.request(ContantsUtil.HOST + "/api/friend/removeFocus", "post", params, new HttpServiceUtil.CallBack()
			{
				@Override
				public void callback(JsonResult result)
				{
					loading.dismiss();
					if (CheckUtil.checkStatusOk(result.status))
					{
						data.isFocus = false;
						attention.setText("关注");
						// Set on success of either call so that the profile data elsewhere is
						// marked for reload.
						Config.myDataRefresh = true;
						Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else
		{
			HttpServiceUtil.request(ContantsUtil.HOST + "/api/friend/addFocus", "post", params, new HttpServiceUtil.CallBack()
			{
				@Override
				public void callback(JsonResult result)
				{
					loading.dismiss();
					if (CheckUtil.checkStatusOk(result.status))
					{
						data.isFocus = true;
						attention.setText("取消关注");
						Config.myDataRefresh = true;
						Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// On failure, the flag and the label stay as they were.
						Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v)
	{
		toggleFocus();
	}
	
}
