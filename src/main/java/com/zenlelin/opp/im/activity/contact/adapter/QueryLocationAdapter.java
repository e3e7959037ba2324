package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.SBaseAdapter;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for contact rows that show a catalog letter taken from each user's pinyin. The same
 * letter is used for SectionIndexer lookups.
 */
public class QueryLocationAdapter extends SBaseAdapter implements SectionIndexer {

 
	/**
	 * Every avatar state (stub, empty URI, loading, failure) shows the same default drawable.
	 * Loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.default_avg)
    .showImageForEmptyUri(R.drawable.default_avg)
    .showImageOnLoading(R.drawable.default_avg)
    .showImageOnFail(R.drawable.default_avg)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .build();
	
	public QueryLocationAdapter(Context context, List<User> data) {
		super(context, data, R.layout.item_location_contact);
	}

	@Override
	protected void newView(View itemview) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) itemview.findViewById(R.id.applicant_name);
		holder.icon = (CircleImageView)itemview.findViewById(R.id.icon);
		holder.shake=(TextView)itemview.findViewById(R.id.shake);
		holder.teacherMark=(TextView)itemview.findViewById(R.id.teacher_mark);
		holder.title = (TextView) itemview.findViewById(R.id.catalog);
		itemview.setTag(holder);
	}

	@Override
	protected void holderView(View itemview,Object itemObject,int position) {
		User itemData =(User) itemObject;
		String username = itemData.getUsername();
		ViewHolder holder = (ViewHolder) itemview.getTag();
		if ("item_new_friends".equals(username) || "item_groups".equals(username)) { 
 
		}else{
			holder.name.setText(itemData.getNick());
			holder.icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(itemData.getAvatar(), holder.icon, options);
			holder.title.setVisibility(View.VISIBLE);
			// A null identity id leaves teacherMark's visibility as it was. Id 2 shows the mark
			// and any other value hides it.
			if(itemData.getIdentity_id()!=null){
				if(itemData.getIdentity_id()==2){
					holder.teacherMark.setVisibility(View.VISIBLE);
				}else{
					holder.teacherMark.setVisibility(View.GONE);
				}
			}
			
			// 获取拼音首字母
			String pre = position > 0 ? String.valueOf((char) getSectionForPosition(position - 1)) : "";
			String cur = itemData.getPingYing();
			// The catalog letter is the upper-cased first pinyin character, e.g. "zhang" gives
			// "Z". Null or empty pinyin gives "#".
			if (cur != null && cur.length() > 0) {
				cur = cur.substring(0, 1).toUpperCase();
			}
			else
			{
				cur = "#";
			}
			// 判断显示
			if (!CheckUtil.checkEquels(pre, cur)) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(cur);
			} else {
				holder.title.setVisibility(View.GONE);
			}
		}
		
	}

 
	class ViewHolder {
		TextView teacherMark;
		CircleImageView icon;
		TextView title;// 标题
		TextView name; // 昵称
		TextView shake;
	}

	@Override
	public int getSectionForPosition(int position) {
		// 首字母
		User itemData = (User) data.get(position);
		// The section number is the char code of the upper-cased first pinyin character, e.g.
		// "zhang" gives 90. Null or empty pinyin gives '#'.
		return CheckUtil.isNull(itemData.getPingYing()) ? '#' : itemData.getPingYing().toUpperCase().charAt(0); 
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased pinyin initial has this char code, e.g.
		// 90 matches "Z". Rows with null or empty pinyin are skipped, and -1 means no row matched.
		for (int i =0;i<getCount();i++) {
			User itemData = (User) data.get(i);
			String sortStr = itemData.getPingYing();
			if(!CheckUtil.isNull(sortStr))
			{
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
