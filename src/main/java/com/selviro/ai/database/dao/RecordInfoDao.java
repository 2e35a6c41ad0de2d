/*
 * Declares the Room insert and id-based delete for recording transcript rows; the delete reports
 * how many rows it removed.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.selviro.ai.database.entity.RecordInfoEntity;

@Dao
public interface RecordInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRecordInfo(RecordInfoEntity recordInfo);

    @Query("DELETE FROM record_info WHERE id = :id")
    int deleteRecordInfo(long id);
}
