/*
 * Tracks when one channel last read and last wrote, and raises an idle event when either, or both
 * together, stay quiet too long. Every inbound message and every write that moved bytes updates a
 * timestamp. initialize runs once, on channel open or on insertion into an attached pipeline, and
 * schedules one task per enabled check; destroy cancels those tasks on close or removal. When a
 * task fires, it works out how much time is left from the latest timestamp, schedules itself
 * again, and only then reports idleness. The state field makes starting one-shot: once destroyed,
 * a handler never restarts.
 */
package org.jboss.netty.handler.timeout;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.LifeCycleAwareChannelHandler;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.Timer;
import org.jboss.netty.util.TimerTask;

/**
 * Sends an IdleStateEvent upstream when the channel has read (READER_IDLE), written
 * (WRITER_IDLE) or done either (ALL_IDLE) nothing for the given number of seconds; 0 turns a
 * check off. The checks run on the fork's Timer. One instance per pipeline.
 */
public class IdleStateHandler extends SimpleChannelUpstreamHandler implements
        LifeCycleAwareChannelHandler {

    /**
     * Shared by all three checks; each check and each of its reschedules is a separate newTimeout
     * call.
     */
    final Timer timer;
    /**
     * Converted once in the constructor, so 30 seconds becomes 30000 ms. A value of 0 or below
     * disables the check, because initialize schedules only values above 0.
     */
    final long readerIdleTimeMillis;
    final long writerIdleTimeMillis;
    final long allIdleTimeMillis;

    // 0 = not started, 1 = started, 2 = destroyed
    private int state;
    /**
     * Volatile because the event methods write these timestamps while timer tasks, possibly on
     * another thread, read them.
     */
    volatile long lastReadTime;
    volatile long lastWriteTime;
    /**
     * Each task overwrites its own field every time it reschedules, so destroy cancels the most
     * recently scheduled timeout.
     */
    volatile Timeout readerIdleTimeout;
    volatile Timeout writerIdleTimeout;
    volatile Timeout allIdleTimeout;

    /**
     * Seconds are widened to long milliseconds, so large values don't overflow int. For example,
     * (timer, 60, 0, 0) enables the reader check only.
     */
    public IdleStateHandler(Timer timer, int readerIdleTimeSeconds,
            int writerIdleTimeSeconds, int allIdleTimeSeconds) {
        this.timer = timer;
        this.readerIdleTimeMillis = TimeUnit.SECONDS.toMillis(readerIdleTimeSeconds);
        this.writerIdleTimeMillis = TimeUnit.SECONDS.toMillis(writerIdleTimeSeconds);
        this.allIdleTimeMillis = TimeUnit.SECONDS.toMillis(allIdleTimeSeconds);
    }

    public void beforeAdd(ChannelHandlerContext ctx) throws Exception {
        if (ctx.getPipeline().isAttached()) {
            // the channel is already open: a replaced handler starts here
            initialize(ctx);
        }
    }

    public void afterAdd(ChannelHandlerContext ctx) throws Exception {
    }

    public void beforeRemove(ChannelHandlerContext ctx) throws Exception {
        // destroy sets state 2, so a handler that is removed and later added again will not
        // restart its checks.
        destroy();
    }

    public void afterRemove(ChannelHandlerContext ctx) throws Exception {
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // The checks start before the event goes on, so handlers further up already see idle
        // tracking running.
        initialize(ctx);
        ctx.sendUpstream(e);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        destroy();
        ctx.sendUpstream(e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // Any inbound message counts as a read, whatever its size.
        lastReadTime = System.currentTimeMillis();
        ctx.sendUpstream(e);
    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
        // Only a completion that actually wrote bytes counts, so a zero-length write does not
        // reset the writer-idle clock.
        if (e.getWrittenAmount() > 0) {
            lastWriteTime = System.currentTimeMillis();
        }
        ctx.sendUpstream(e);
    }

    private synchronized void initialize(ChannelHandlerContext ctx) {
        // beforeAdd and channelOpen can both reach this point, and this guard makes the second
        // call do nothing. A destroyed handler (state 2) is refused here as well.
        if (state != 0) {
            return;
        }
        state = 1;
        // Both timestamps start at now, so no check can report idle before one full interval has
        // passed.
        lastReadTime = lastWriteTime = System.currentTimeMillis();
        if (readerIdleTimeMillis > 0) {
            readerIdleTimeout = timer.newTimeout(new IdleTimeoutTask(ctx, IdleState.READER_IDLE),
                    readerIdleTimeMillis, TimeUnit.MILLISECONDS);
        }
        if (writerIdleTimeMillis > 0) {
            writerIdleTimeout = timer.newTimeout(new IdleTimeoutTask(ctx, IdleState.WRITER_IDLE),
                    writerIdleTimeMillis, TimeUnit.MILLISECONDS);
        }
        if (allIdleTimeMillis > 0) {
            allIdleTimeout = timer.newTimeout(new IdleTimeoutTask(ctx, IdleState.ALL_IDLE),
                    allIdleTimeMillis, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void destroy() {
        // Set first and unconditionally, so a later initialize is ignored even if destroy ran
        // before the handler ever started.
        state = 2;
        // Each timeout is nulled after cancel, so a second destroy (close followed by removal) has
        // nothing left to do.
        if (readerIdleTimeout != null) {
            readerIdleTimeout.cancel();
            readerIdleTimeout = null;
        }
        if (writerIdleTimeout != null) {
            writerIdleTimeout.cancel();
            writerIdleTimeout = null;
        }
        if (allIdleTimeout != null) {
            allIdleTimeout.cancel();
            allIdleTimeout = null;
        }
    }

    protected void channelIdle(ChannelHandlerContext ctx, IdleState state,
            long lastActivityTimeMillis) throws Exception {
        // Default behaviour wraps the state and the last activity time into a
        // DefaultIdleStateEvent and sends it upstream from this context. Override to react
        // differently.
        ctx.sendUpstream(new DefaultIdleStateEvent(ctx.getChannel(), state, lastActivityTimeMillis));
    }

    private final class IdleTimeoutTask implements TimerTask {

        private final ChannelHandlerContext ctx;
        private final IdleState idleState;

        IdleTimeoutTask(ChannelHandlerContext ctx, IdleState idleState) {
            this.ctx = ctx;
            this.idleState = idleState;
        }

        public void run(Timeout timeout, Context context) throws Exception {
            // A cancelled timeout or a closed channel ends the cycle here, without rescheduling.
            if (timeout.isCancelled() || !ctx.getChannel().isOpen()) {
                return;
            }
            long idleTimeMillis;
            long lastActivityTime;
            if (idleState == IdleState.READER_IDLE) {
                idleTimeMillis = readerIdleTimeMillis;
                lastActivityTime = lastReadTime;
            } else if (idleState == IdleState.WRITER_IDLE) {
                idleTimeMillis = writerIdleTimeMillis;
                lastActivityTime = lastWriteTime;
            } else {
                idleTimeMillis = allIdleTimeMillis;
                // ALL_IDLE measures from the later of the two timestamps, so traffic in either
                // direction resets it.
                lastActivityTime = Math.max(lastReadTime, lastWriteTime);
            }
            // Time left until the channel counts as idle. Example for a 10000 ms reader check: a
            // read 4000 ms ago gives 6000, so the next run is 6000 ms away. A read 12000 ms ago
            // gives -2000, so the channel is idle and the next run is a full 10000 ms away.
            long nextDelay = idleTimeMillis - (System.currentTimeMillis() - lastActivityTime);
            boolean idle = nextDelay <= 0;
            Timeout next = timer.newTimeout(this, idle ? idleTimeMillis : nextDelay,
                    TimeUnit.MILLISECONDS);
            // The new timeout is stored before channelIdle runs, so a destroy triggered by the
            // idle event also cancels the next run.
            if (idleState == IdleState.READER_IDLE) {
                readerIdleTimeout = next;
            } else if (idleState == IdleState.WRITER_IDLE) {
                writerIdleTimeout = next;
            } else {
                allIdleTimeout = next;
            }
            if (idle) {
                channelIdle(ctx, idleState, lastActivityTime);
            }
        }
    }
}
