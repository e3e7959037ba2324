// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

public abstract class MessageBody {
}
