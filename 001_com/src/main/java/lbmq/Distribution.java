package lbmq;

/**
 * <p>Specifies the weight distribution over available queues.</p>
 */
public interface Distribution {
    /**
     * Returns the weight for the queue identified by key.
     */
    long getWeight(int key);
}
