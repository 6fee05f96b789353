/*
 * Control calls of the push-message engine: starting and stopping it, reacting to network, UDP and
 * switch changes, and resetting its counters.
 */
package com.lenovo.lsf.push.service;

public interface IPushMessage {

	public void resetDayPollCount();

	public void resetFailCount();

	public void start();

	public void stop();

	public void online();

	public void offline();

	public void udpAvaliable();

	public void udpUnAvaliable();

	public void expire(int mark);

	public void switchOn();

	public void switchOff();
}
