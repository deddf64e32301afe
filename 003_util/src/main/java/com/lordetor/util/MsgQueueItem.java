/*
 * Carries one queued message: an event code, a sub-event code and a data object, which MsgQueue
 * stores and ThreadWithQueue passes to processMessage.
 */
package com.lordetor.util;

public class MsgQueueItem {
	private int event = 0;
	private Object data = null;
	private int subevent;

	public MsgQueueItem() {
		event = 0;
		data = null;
	}

	public MsgQueueItem(int event, int subevent, Object data) {
		this.event = event;
		this.subevent = subevent;
		this.data = data;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public final int getEvent() {
		return event;
	}

	public final void setEvent(int message) {
		this.event = message;
	}

	/**
	 * Resets event and data to the no-argument defaults, but leaves subevent unchanged.
	 */
	public void finish() {
		event = 0;
		data = null;
	}

	public final synchronized int getSubEvent() {
		return subevent;
	}

	public final synchronized void setSubEvent(int subevent) {
		this.subevent = subevent;
	}
}
