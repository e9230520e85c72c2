/*
 * Checks that the buffer-ring handler can be written as a lambda that picks a ring id from the
 * requested minimum write capacity, and that its default notification methods can be called
 * without failing.
 */
package io.netty.channel.uring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;

class IoUringBufferRingHandlerTest {

    @Test
    void callerSelectsRingAndKeepsNoOpNotifications() {
        // Capacities above 4096 select ring 2, so 8192 gives 2 and 512 gives 1.
        IoUringBufferRingHandler handler = (channel, minWriteCapacity) -> (short) (minWriteCapacity > 4096 ? 2 : 1);
        EmbeddedChannel channel = new EmbeddedChannel();

        assertEquals(2, handler.selectBufferRing(channel, 8192));
        assertEquals(1, handler.selectBufferRing(channel, 512));
        handler.notifyAllBuffersUsed((short) 2);
        handler.notifyMoreBuffersReady((short) 2);
        channel.finishAndReleaseAll();
    }
}
