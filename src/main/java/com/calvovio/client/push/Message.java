/*
 * A plain bean for a received push notification: an id, title, content, time text and flag, each
 * with a getter and setter pair. toString prints every field in one line for logging.
 */
package com.calvovio.client.push;

/**
 * 推送消息，由 MyReceiver 通过 FinalDb 保存。flag 0 means not opened yet.
 */
public class Message {

	private int id;
	private String title;
	private String content;
	private String time;
	private int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "Message [id=" + id + ", title=" + title + ", content=" + content + ", time=" + time + ", flag="
				+ flag + "]";
	}
}
