// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.MessageBody: the content of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
