package com.selviro.ai.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selviro.ai.database.dao.CallTransInfoDao;
import com.selviro.ai.database.dao.RecordInfoDao;
import com.selviro.ai.database.dao.UsageRecordDao;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.database.entity.UsageRecordEntity;

/**
 * The AI module's database "feature_ai_database" (Constant.DATABASE_NAME). The build runs no
 * annotation processor: FeatureAiDatabase_Impl and the DAO _Impl classes are written in Room's
 * generated form.
 */
@Database(entities = {UsageRecordEntity.class, RecordInfoEntity.class, CallTransInfoEntity.class}, version = 1, exportSchema = false)
public abstract class FeatureAiDatabase extends RoomDatabase {
    public abstract UsageRecordDao usageRecordDao();

    public abstract RecordInfoDao recordInfoDao();

    public abstract CallTransInfoDao callTransInfoDao();
}
