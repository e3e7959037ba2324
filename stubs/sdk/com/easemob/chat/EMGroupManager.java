// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** Groups are not kept: there are none. */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	public List<Object> getGroupsFromServer() {
		return new ArrayList<Object>();
	}
}
