/*
 * Adjusts the poll keep-alive value between 540 and 1800 in steps of 10 and stores it in the
 * "PollKeepAlive" preferences. A counter from 0 to 2 (DOWN, DEUCE, UP) remembers the recent
 * direction of change. An increase also rebuilds the alarm timer and swaps the pipeline's
 * "poll_timeout" idle handler, while a decrease only saves the new value.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.log.PushLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.AlarmManagerTimerFactory;

//定时器调优管理类
public class PushPollIntervalTunningManager {

	public static final  int MAX_POLL_KEEP_ALIVE = 1800;

    public static final  int MIN_POLL_KEEP_ALIVE = 540;

    public static final  int POLL_KEEP_ALIVE_INTERVAL = 10;

    public static final  int INIT_POLL_KEEP_ALIVE = 600;
    
    public static final  int POLL_KEEP_ALIVE_TIMEOUT_DELAY = 10;
    
    /**
     * Starts at 600 and is replaced by the saved value in initPollKeepAlive.
     */
    private int pollKeepAlive = INIT_POLL_KEEP_ALIVE;

    /**
     * 0 is DOWN, 1 is DEUCE and 2 is UP; it starts at DEUCE.
     */
    private AtomicInteger lastStatus = new AtomicInteger(1);
    
    public int getPollKeepAlive() {

	return pollKeepAlive;
    }

    public void setPollKeepAlive(int pollKeepAlive) {

	this.pollKeepAlive = pollKeepAlive;
    }

    private enum StatusType {
    	UP, DEUCE, DOWN
    }
    
    private void upTunning(){
    	int newStatus = lastStatus.incrementAndGet();
    	// The increment can briefly reach 3 before it is set back to 2.
    	if(newStatus > 2){
    		lastStatus.set(2);//only 2(UP) as the max value
    	}
    }
    
    private void downTunning(){
    	int newStatus = lastStatus.decrementAndGet();
    	if(newStatus < 0){
    		lastStatus.set(0);//only 0(DOWN) as the min value
    	}
    }
    
    private void deuceTunning(){
    	lastStatus.set(1);
    }
    
    /**
     * Any value outside 0 to 2 reads as DEUCE.
     */
    private StatusType getLastStatus(){
    	StatusType lastStatusType = null;
    	switch(lastStatus.get()){
    	case 0:
    		lastStatusType = StatusType.DOWN;
    		break;
    	case 1:
    		lastStatusType = StatusType.DEUCE;
    		break;
    	case 2:
    		lastStatusType = StatusType.UP;
    		break;
		default:
			lastStatusType = StatusType.DEUCE;
    	}
    	
    	return lastStatusType;
    }

    /**
     * Example: 1795 plus 10 gives 1805, which is clamped to 1800, saved, and then applied to the
     * pipeline.
     */
    public void increasePollKeepAliveInterval(Context context, ChannelHandlerContext ctx, AlarmManagerTimerFactory timerFactory) {

    	upTunning();
	pollKeepAlive += POLL_KEEP_ALIVE_INTERVAL;
	
	if (pollKeepAlive > MAX_POLL_KEEP_ALIVE) {
	    pollKeepAlive = MAX_POLL_KEEP_ALIVE;
	}

	savePollKeepAlive(context, pollKeepAlive);
	
	PushLog.log(context, PushLog.LEVEL.INFO,"PushPollIntervalTunningManager.increasePollKeepAliveInterval", "after increase new pollKeepAlive:" + pollKeepAlive);
	
	updateAlarmTimer(context,ctx,timerFactory);
    }

    public synchronized void decreasePollKeepAliveInterval(Context context, ChannelHandlerContext ctx) {
	
    	// Example: status DEUCE at 700 goes to DOWN at 690; the next decrease sees DOWN above 600
    	// and resets to 600 with status DEUCE. At 600 or below, DOWN keeps stepping down to the
    	// floor of 540.
    	if(getLastStatus().equals(StatusType.DOWN) && pollKeepAlive > INIT_POLL_KEEP_ALIVE){//有点频繁出现超时
    		PushLog.log(context, PushLog.LEVEL.INFO, "PushPollIntervalTunningManager.decreasePollKeepAliveInterval", "too many timeout fails, reset pollKeepAlive parameter!!! ");
    		pollKeepAlive = INIT_POLL_KEEP_ALIVE;
    		deuceTunning();//返回初始态
    	}else{
    		downTunning();//继续递减
    		pollKeepAlive -= POLL_KEEP_ALIVE_INTERVAL;
    		if (pollKeepAlive < MIN_POLL_KEEP_ALIVE) {
    			pollKeepAlive = MIN_POLL_KEEP_ALIVE;
    		}
    	} 
    	
	savePollKeepAlive(context, pollKeepAlive);
	
	PushLog.log(context, PushLog.LEVEL.INFO,"PushPollIntervalTunningManager.decreasePollKeepAliveInterval", "after decrease new pollKeepAlive:" + pollKeepAlive);
    }

    public synchronized void updateAlarmTimer(Context context, ChannelHandlerContext ctx, AlarmManagerTimerFactory timerFactory) {
	
	PushLog.log(context,PushLog.LEVEL.INFO,"PushPollIntervalTunningManager.updateAlarmTimer", "recreate alarm timer and reset pipeline !!!");

	// The old timer is destroyed first, so the factory holds just the new timer that the
	// replacement handler uses.
	timerFactory.destroyAlarmManagerTimer(context);
	
	AlarmManagerTimer timer = timerFactory.getNewAlarmManagerTimer(context);
	
	// The all-idle timeout is the keep-alive plus 10 (600 becomes 610); the pipeline must already
	// have a handler named "poll_timeout" for replace to work.
	ctx.getPipeline().replace("poll_timeout", "poll_timeout", new IdleStateHandler(timer, 0, 0, pollKeepAlive + POLL_KEEP_ALIVE_TIMEOUT_DELAY));
	
    }

    /**
     * Falls back to 600 when no value is saved or reading the preferences throws.
     */
    public synchronized void initPollKeepAlive(Context context) {

	try {
	    SharedPreferences sp = context.getSharedPreferences("PollKeepAlive", Context.MODE_PRIVATE);
	    pollKeepAlive = sp.getInt("PollKeepAlive", PushPollIntervalTunningManager.INIT_POLL_KEEP_ALIVE);
	} catch (Exception e) {
	    e.printStackTrace();
	    pollKeepAlive = PushPollIntervalTunningManager.INIT_POLL_KEEP_ALIVE;
	}
    }

    /**
     * Returns the result of commit, or false if writing threw.
     */
    public boolean savePollKeepAlive(Context context, int pollKeepAlive) {

	boolean commitFlag = false;
	try {
	    SharedPreferences sp = context.getSharedPreferences("PollKeepAlive", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("PollKeepAlive", pollKeepAlive);
	    commitFlag = editor.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return commitFlag;
    }
}
