/*
 * Picks a short buffer ring id for each channel, and optionally receives notifications about that
 * ring's buffers.
 */
package io.netty.channel.uring;

import io.netty.channel.Channel;

public interface IoUringBufferRingHandler {

    short selectBufferRing(Channel channel, int minWriteCapacity);

    /**
     * Both notifications do nothing by default, so implementers override only those they need.
     */
    default void notifyAllBuffersUsed(short id) {
        // noop
    }

    default void notifyMoreBuffersReady(short id) {
        // noop
    }
}
