/*
 * Declares the one Room insert for call translation rows; a row whose id already exists is
 * replaced.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.selviro.ai.database.entity.CallTransInfoEntity;

@Dao
public interface CallTransInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertCallTransInfo(CallTransInfoEntity callTransInfo);
}
