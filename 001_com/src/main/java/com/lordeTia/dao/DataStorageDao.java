/*
 * Extends the base DAO for stored activity state with reads and an update of its text, and a
 * batched delete limited to one synchronization.
 */
package com.lordeTia.dao;

import com.lordeTia.domain.activity.DataStorageEntity;

import java.util.function.Consumer;

public interface DataStorageDao extends LordeTiaBaseDao<DataStorageEntity> {

    String loadActivityDataByActivityLogId(Long activityLogId);

    String loadResumeDataByActivityLogId(Long activityLogId);

    void updateData(Long dataStorageId, String data);

    long selectIdsBySyncIdAndDeleteInBatches(Long syncId, String selectQueryName, int deleteBatchSize,
            Consumer<Runnable> readBatchWrapper, Consumer<Runnable> deleteBatchWrapper);
}
