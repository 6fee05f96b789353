package com.lenovo.lsf.push.service;

interface IPushService {
	void onStartCommand(String action, int requestCode);
	void online();
	void offline();
	void switchOn();
	void switchOff();
	void poll();
	void resetDayPollCount();
	void udpAvaliable();
	void udpUnAvaliable();
	void startAll();
	void stopAll();
	void expire(int requestCode);
}
