/*
 * Maps multi-queue priority numbers to weights read from a comma-separated property, one weight
 * per SchedulerPriority value. setDistribution parses and stores the weights. getWeight translates
 * each SchedulerPriority through the PriorityMapper to find the one matching the requested number.
 * The mapper must be set before getWeight is called.
 */
package lbmq;

import com.google.common.collect.Maps;
import com.lordeTia.domain.synchronization.SchedulerPriority;
import com.lordeTia.service.LordeTiaException;
import com.lordeTia.service.mirror.replication.async.PriorityMapper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class LordeTiaPriorityDistribution implements Distribution {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private PriorityMapper priorityMapper;

    private Map<SchedulerPriority, Integer> distribution;
    private Integer defaultValue= 0;

    @Override
    public long getWeight(int priority) {
        for(SchedulerPriority schedulerPriority : SchedulerPriority.VALUES) {
            if (priority == priorityMapper.toMultiQueuePriority(schedulerPriority)) {
                return distribution.get(schedulerPriority);
            }
        }
        logger.warn("Unexpected priority '{}' cannot be matched to any LordeTia priority. " +
                        "Using a default value '{}'", priority, defaultValue);
        // Falls back to the NORMAL weight, or to 0 if no distribution has been set yet.
        return defaultValue;
    }

    @Value("${lordeTia.scheduler.priorityDistribution}")
    public void setDistribution(String distributionCsv) {
        List<SchedulerPriority> schedulerPriorities = SchedulerPriority.VALUES;
        String[] split = distributionCsv.split(",");
        Map<SchedulerPriority, Integer> map = Maps.newHashMapWithExpectedSize(schedulerPriorities.size());
        if (split.length != schedulerPriorities.size()) {
            throw new LordeTiaException("Invalid value of lordeTia.scheduler.priorityDistribution property:" + distributionCsv);
        }
        int splitIdx = 0;

        // Weights are assigned from the last priority in VALUES backwards. With three priorities
        // and the value "5,3,1", the last priority gets 5 and the first gets 1.
        for (int i=schedulerPriorities.size()-1; i>=0; i--) {
            // Integer.valueOf throws NumberFormatException for a non-numeric entry, and the stored
            // map then stays as it was.
            Integer value = Integer.valueOf(split[splitIdx].trim());
            map.put(schedulerPriorities.get(i), value);
            if (schedulerPriorities.get(i) == SchedulerPriority.NORMAL) {
                defaultValue = value;
            }
            splitIdx ++;
        }

        this.distribution=map;
    }

    public void setPriorityMapper(PriorityMapper priorityMapper) {
        this.priorityMapper = priorityMapper;
    }
}
