/*
 * Tests the weights of the priority distribution. HIGH, mapped to a queue priority, weighs 6 and
 * LOW weighs 1. Any unmapped priority such as 99 gets 3. The string "5,1" is rejected with
 * LordeTiaException, and the earlier weights stay in effect.
 */
package lbmq;

import static com.lordeTia.TestApplication.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lordeTia.domain.synchronization.SchedulerPriority;
import com.lordeTia.service.LordeTiaException;
import com.lordeTia.service.mirror.replication.async.PriorityMapper;

import org.junit.jupiter.api.Test;

class LordeTiaPriorityDistributionTest {

    @Test
    void weightsAreReadInReverseOfValuesAndUnknownPrioritiesGetNormal() {
        PriorityMapper mapper = context().getBean(PriorityMapper.class);
        LordeTiaPriorityDistribution distribution = context().getBean(LordeTiaPriorityDistribution.class);

        assertEquals(6, distribution.getWeight(mapper.toMultiQueuePriority(SchedulerPriority.HIGH)));
        assertEquals(1, distribution.getWeight(mapper.toMultiQueuePriority(SchedulerPriority.LOW)));
        assertEquals(3, distribution.getWeight(99));

        assertThrows(LordeTiaException.class, () -> distribution.setDistribution("5,1"));
        assertEquals(6, distribution.getWeight(mapper.toMultiQueuePriority(SchedulerPriority.HIGH)));
    }
}
