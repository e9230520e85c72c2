package lbmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lordeTia.domain.synchronization.SchedulerPriority;
import com.lordeTia.service.LordeTiaException;
import com.lordeTia.service.mirror.replication.async.PriorityMapper;

import org.junit.jupiter.api.Test;

class LordeTiaPriorityDistributionTest {

    @Test
    void weightsAreReadInReverseOfValuesAndUnknownPrioritiesGetNormal() {
        PriorityMapper mapper = new PriorityMapper();
        LordeTiaPriorityDistribution distribution = new LordeTiaPriorityDistribution();
        distribution.setPriorityMapper(mapper);
        distribution.setDistribution("6, 3,1");

        assertEquals(6, distribution.getWeight(mapper.toMultiQueuePriority(SchedulerPriority.HIGH)));
        assertEquals(1, distribution.getWeight(mapper.toMultiQueuePriority(SchedulerPriority.LOW)));
        assertEquals(3, distribution.getWeight(99));

        assertThrows(LordeTiaException.class, () -> distribution.setDistribution("5,1"));
        assertEquals(6, distribution.getWeight(mapper.toMultiQueuePriority(SchedulerPriority.HIGH)));
    }
}
