/*
 * Keeps the signed-in user's chat profile and an in-memory contact map for the chat SDK, backed by
 * the local contact table through UserDao. initManager must run first so that dao and context
 * exist. login signs in through EMChatManager, builds contacts from the SDK's contact names and
 * fills them from the server with loadUserInfo. It then rewrites the table and reloads contactList
 * from it. Later reads fill a null contactList from the database, edits go to both the map and the
 * table, and logout drops the map and closes the shared database helper.
 */
package com.zenlelin.opp.im.tool;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nortebex.config.Config;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.zenlelin.opp.im.dto.DetailDto;
import com.zenlelin.opp.im.dto.QueryDto;
import com.zenlelin.opp.im.tool.chart.DbOpenHelper;
import com.zenlelin.opp.im.tool.chart.InviteMessage;
import com.zenlelin.opp.im.tool.chart.InviteMessgeDao;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.tool.chart.UserDao;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天工具类
 * 
 * 用于提供聊天服务工具
 */
public class ChartManager {
	/**
	 * 实例
	 */
	private static ChartManager instance = null;
	/**
	 * 用户数据
	 */
	private String avatart, nickName, userName;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 用户数据库
	 */
	private UserDao dao;

	/**
	 * 返回实例
	 * 
	 * @return
	 */
	public static ChartManager getInstance() {
		// Creates the one shared instance on first call; every later call returns the same object,
		// so all state below is process-wide.
		if (instance == null) {
			instance = new ChartManager();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 */
	public void initManager(Context context) {
		// The context is replaced on each call, but dao is created only on the first call and
		// reused afterwards.
		this.context = context;
		if (dao == null) {
			dao = new UserDao(context);
		}
	}

	/**
	 * 创建一个回调类
	 */
	public interface CallBack {
		/**
		 * 回调函数
		 * 
		 * @param loginResult
		 *            是否登陆成功
		 */
		public void callBack(boolean loginResult);
	}

	/**
	 * 环信登陆
	 * 
	 * @param userName
	 *            账户
	 * @param passwd
	 *            密码
	 * @param callBack
	 *            回调
	 */
	public void login(final Activity activity, final String userName,
			final String passwd, final CallBack callBack) {
		// The SDK reports the result through the callback; callBack gets true only when every step
		// in onSuccess completes and loadUserInfo returns true, and false on an SDK error, a
		// server failure or any exception.
		EMChatManager.getInstance().login(userName, passwd, new EMCallBack() {

			public void onSuccess() {

				try {
					// 加载所有会话到内存
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 获取好友列表
					List<String> usernames = EMContactManager.getInstance()
							.getContactUserNames();
					Map<String, User> userlist = new HashMap<String, User>();
					// 添加好友，并设置名称大写开头字母
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						// No nick is known yet, so the header comes from the username: a name
						// starting with a digit gets '#'.
						setUserHearder(username, user);
						userlist.put(username, user);
					}
					EMGroupManager.getInstance().getGroupsFromServer();
					// 根据id获取头像及用户名
					if (ChartManager.getInstance().loadUserInfo(userlist)) {
						Log.d("test", "1");
						// Two pseudo-contacts are added under fixed keys; UserDao.getContactList
						// later recognizes both keys and gives them an empty header.
						User newFriends = new User();
						newFriends.setUsername("item_new_friends");
						newFriends.setNick("新朋友");
						newFriends.setHeader("");
						newFriends.setPingYing("↑");
						userlist.put("item_new_friends", newFriends);

						User groupUser = new User();
						groupUser.setUsername("item_groups");
						groupUser.setNick("我的圈子");
						groupUser.setHeader("");
						groupUser.setPingYing("☆");
						userlist.put("item_groups", groupUser);
						// 保存好友至数据库
						UserDao dao = new UserDao(activity);
						List<User> users = new ArrayList<User>(
								userlist.values());
						Log.d("test", "2");
						// saveContactList empties the table first, so the rows loadUserInfo saved
						// one by one are replaced by this full list, which includes the two
						// pseudo-contacts.
						dao.saveContactList(users);
						// The map is reloaded from the database rather than taken from userlist,
						// so headers are recomputed by UserDao from the saved nicks.
						contactList = dao.getContactList();
						// 好友申请：记下并计入"新朋友"未读数（未登录时收到的在此送达）
						EMContactManager.getInstance().setContactListener(new EMContactListener() {
							// Each invitation is stored as a BEINVITEED row, and the unread count
							// of the 'item_new_friends' entry in the current contactList goes up
							// by one; that count lives only in memory because saveContact writes
							// no unread column.
							public void onContactInvited(String username, String reason) {
								InviteMessage msg = new InviteMessage();
								msg.setFrom(username);
								msg.setReason(reason);
								msg.setTime(System.currentTimeMillis());
								msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
								new InviteMessgeDao(activity).saveMessage(msg);
								User newFriends = contactList.get("item_new_friends");
								newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
							}
						});
						Log.d("test", "3");
						callBack.callBack(true);
					} else {
						callBack.callBack(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBack.callBack(false);
				}
			}

			public void onProgress(int progress, String status) {

			}

			// Every SDK login failure is reported as false, whatever its code.
			public void onError(int code, String message) {
				System.out.println("环信返回失败");
				callBack.callBack(false);
			}
		});
	}
	
	/**
	 * contactList is cleared so the next lazy read reloads it from the database; userName and the
	 * other profile fields are left as they are.
	 */
	public void logout(){
		EMChatManager.getInstance().logout();
		contactList = null;
		DbOpenHelper.getInstance(context).closeDB();
		contactList=null;
	}
	/**
	 * 添加好友
	 * 
	 * @param hid
	 *            添加的好友的环信id
	 */
	public void addContacts(String hid) {
	}

	/**
	 * 联系人列表
	 */
	private Map<String, User> contactList;

	/**
	 * 返回联系人列表
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// 加载联系人列表
		if (getUserName() != null && contactList == null) {
			// The map is loaded only when a user name is set; otherwise this may return null.
			contactList = dao.getContactList();
		}
		return contactList;
	}

	/**
	 * 移除联系人
	 * 
	 * @param userName
	 *            环信id
	 */
	public void removeContactList(String userName) {
		// 移除联系人
		if (!CheckUtil.isNull(userName) && dao != null) {
			// The row is deleted first, then the map entry through getContactList, which may load
			// the map from the database; a name that CheckUtil.isNull rejects, or a null dao, does
			// nothing.
			dao.deleteContact(userName);
			getContactList().remove(userName);
		}
	}

	/**
	 * 添加用户数据
	 * 
	 * @param hid
	 *            环信id
	 */
	public void addUserInfo(final String hid) {
		// add user info
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hid", hid);
		// Runs asynchronously: the callback updates the map and the table only when the status is
		// OK, and any other result is ignored.
		HttpServiceUtil.request(Config.newsPace + "/api/user/getByHid", "post", params,
				new HttpServiceUtil.CallBack() {
					@Override
					public void callback(JsonResult result) {
						if (CheckUtil.checkStatusOk(result.status)) {
							if (contactList == null) {
								contactList = dao.getContactList();
							}
							// An existing entry is updated in place, so fields the response does
							// not carry, such as header, are kept.
							User user = contactList.get(hid);
							if (user == null) {
								user = new User();
							}
							QueryDto dto = result.get(QueryDto.class);
							user.setNick(dto.nickname);
							if (!CheckUtil.isNull(dto.nickname)) {
								// The pinyin key is the first letter of the first token for the
								// nickname's first character, uppercased; for example a token
								// target of 'zhang' gives 'Z'.
								user.setPingYing(HanziToPinyin
										.getInstance()
										.get(dto.nickname.substring(0, 1))
										.get(0).target.substring(0, 1)
										.toUpperCase());
							}
							user.setIdentity_id(dto.identity_id);
							user.setAvatar(dto.headpic);
							user.setUsername(dto.hid);
							user.setUid(dto.uid);
							// The entry goes into the shared map, and replace then writes the row
							// keyed by username.
							ChartManager.getInstance().put(hid, user);
							dao.saveContact(user);
						}
					}
				});
	}
	/**
	 * 更新好友信息
	 * @param dto
	 */
	public void updateInfo(DetailDto dto){
		// Same merge as addUserInfo, but synchronous and fed from a DetailDto; identity_id is not
		// set here, so an existing entry keeps its value.
		if(dto!=null){
			if (contactList == null) {
				contactList = dao.getContactList();
			}
			User user = contactList.get(dto.hid);
			if(user==null){
				user = new User();
			}
			user.setNick(dto.nickname);
			if (!CheckUtil.isNull(dto.nickname)) {
				user.setPingYing(HanziToPinyin.getInstance()
						.get(dto.nickname.substring(0, 1)).get(0).target
						.substring(0, 1).toUpperCase());
			}
			user.setAvatar(dto.avatarUrl);
			user.setUsername(dto.hid);
			user.setUid(dto.uid);
			ChartManager.getInstance().put(dto.hid, user);
			dao.saveContact(user);
		}
	}
	/**
	 * 批量查询联系人信息
	 * 
	 * @param users
	 *            map用户组
	 * @return
	 */
	public boolean loadUserInfo(Map<String, User> users) {
		// 批量读取用户信息
		String hids = "";
		// Joins the keys with commas, for example keys a, b, c give 'a,b,c'; the order follows the
		// map's iteration and an empty map gives an empty string.
		Set<String> keys = users.keySet();
		Iterator<String> it = keys.iterator();
		int i = 0;
		while (it.hasNext()) {
			String hid = it.next();
			if (i != 0) {
				hids += ",";
			}
			hids += hid;
			i++;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hids", hids);
		// Blocking call that waits for the response on the calling thread.
		String response = HttpServiceUtil
				.post(Config.newsPace + "/api/user/getMultiByHids", params);
		if (!CheckUtil.isNull(response)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(response);
				// Each returned item is matched back to the passed-in entry by hid and filled in
				// place, so the caller's map gains nick, avatar, identity and uid; identity_id
				// defaults to 1 when absent.
				if (CheckUtil.checkStatusOk(jsonObj.getInt("status"))) {
					JSONArray array = jsonObj.getJSONArray("data");
					for (int n = 0; n < array.length(); n++) {
						JSONObject itemData = array.getJSONObject(n);
						User user = users.get(itemData.getString("hid"));
						if (itemData.has("username")) {
							user.setNick(itemData.getString("username"));
						}
						if (itemData.has("headpic")) {

							user.setAvatar(itemData.getString("headpic"));
						}
						if (itemData.has("identity_id")) {
							user.setIdentity_id(itemData.getInt("identity_id"));
						} else {
							user.setIdentity_id(1);
						}
						if (!CheckUtil.isNull(user.getNick())) {
							user.setPingYing(HanziToPinyin.getInstance()
									.get(user.getNick().substring(0, 1)).get(0).target
									.substring(0, 1).toUpperCase());
						}
						user.setUsername(itemData.getString("hid"));
						user.setUid(itemData.getInt("uid"));
						System.out.println("获取用户数据");
						// Each user is saved as soon as it is filled, before the rest of the array
						// is read.
						dao.saveContact(user);
						System.out.println("保存成功");

					}
					// true means the status was OK, even when data is empty; a blank response, a
					// non-OK status or a JSONException gives false, while other runtime exceptions
					// reach the caller, which login catches.
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * 添加map集合用户
	 * 
	 * @param mapData
	 *            添加的用户map集合
	 */
	public void addAll(Map<String, User> mapData) {
		// Replaces the map reference itself, so later put calls write into the caller's map.
		contactList = mapData;
	}

	/**
	 * 自定义添加单个用户
	 * 
	 * @param key
	 *            联系人环信id
	 * @param user
	 *            联系人实体类信息
	 */
	public void put(String key, User user) {
		// contactList must already be non-null; only the map changes, not the database.
		contactList.put(key, user);
	}

	/**
	 * 获取联系人信息
	 * 
	 * @param key
	 *            环信id
	 * @return
	 */
	public User getKey(String key) {
		// Same lazy load as getContactList; the key is logged at error level on every call.
		if (getUserName() != null && contactList == null) {
			contactList = dao.getContactList();
		}
		Log.e("key", key);
		return contactList.get(key);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String hid) {
		this.userName = hid;
	}

	public String getAvatart() {
		return avatart;
	}

	public void setAvatart(String avatart) {
		this.avatart = avatart;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Sets the signed-in user's own profile, which is kept apart from contactList.
	 */
	public void setUser(String hid, String headpic, String nickName) {
		this.avatart = headpic;
		this.nickName = nickName;
		this.userName = hid;
	}

	/**
	 * 更新数据
	 * 
	 * @param user
	 */
	public void update(User user) {
		// Persists only; contactList is not touched.
		dao.saveContact(user);
	}

	/**
	 * 设置 hearder
	 * 
	 * @param username
	 */
	protected void setUserHearder(String username, User user) {
		// The header is empty for 'item_new_friends' and '#' when the name starts with a digit or
		// its pinyin letter falls outside a–z; otherwise it is the uppercase letter, so a first
		// token starting with 'l' gives 'L'.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}

		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
}
