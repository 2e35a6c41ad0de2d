/*
 * Declares Room access to usage records waiting for upload: insert, update and delete by entity,
 * fetch one by id, list pending rows and purge uploaded ones.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.ai.database.entity.UsageRecordEntity;

import java.util.List;

@Dao
public interface UsageRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRecord(UsageRecordEntity record);

    @Delete
    void deleteRecord(UsageRecordEntity record);

    @Update
    void updateRecord(UsageRecordEntity record);

    @Query("DELETE FROM usage_record WHERE upload_status = 1")
    void deleteUploadedRecords();

    /**
     * Only upload_status 0 counts as pending; rows come back oldest create_time first.
     */
    @Query("SELECT * FROM usage_record WHERE upload_status = 0 ORDER BY create_time ASC")
    List<UsageRecordEntity> getPendingRecords();

    @Query("SELECT * FROM usage_record WHERE id = :id")
    UsageRecordEntity getRecord(long id);
}
