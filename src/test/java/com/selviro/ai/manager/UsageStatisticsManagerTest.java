/*
 * Records one duration through UsageStatisticsManager and lets its upload fail. It then opens the
 * Room database directly to check that the record is still pending, and runs a second pass to see
 * that the record is picked up again. Progress is followed through log lines, because both upload
 * passes finish asynchronously.
 */
package com.selviro.ai.manager;

import androidx.room.Room;

import com.selviro.ai.constant.UsageType;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.database.entity.UsageRecordEntity;
import com.selviro.ai.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsManagerTest {

    @Test
    public void usageRecordIsWrittenAndKeptPendingWhenUploadFails() throws Exception {
        ContextUtil.init(RuntimeEnvironment.getApplication());
        UsageStatisticsManager manager = UsageStatisticsManager.getInstance();
        manager.init();

        // Start lies 6500 ms in the past, so start and end span exactly the 6500 ms value passed
        // in.
        long start = System.currentTimeMillis() - 6500;
        manager.recordDuration(2, 6500, start, start + 6500);
        // The usage host cannot be reached from here: the upload fails after its retries.
        manager.checkAndUploadPendingRecords();
        KeyTestSupport.waitFor(() -> KeyTestSupport.logged("UsageStatisticsManager", "Upload failed"));

        // A second handle on the same database name. Main-thread queries are allowed because the
        // test reads on its own thread, and the handle is closed right after the query.
        FeatureAiDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), FeatureAiDatabase.class,
                "feature_ai_database").allowMainThreadQueries().build();
        List<UsageRecordEntity> pending = db.usageRecordDao().getPendingRecords();
        db.close();
        assertEquals(1, pending.size());
        assertEquals(UsageType.TIME, pending.get(0).getUsageType());
        assertEquals(6500, pending.get(0).getValue());
        // Status stays 0 after the failed upload, and this is the state that getPendingRecords
        // returns.
        assertEquals(0, pending.get(0).getUploadStatus());

        // Still pending, so the next pass tries it again.
        ShadowLog.clear();
        manager.checkAndUploadPendingRecords();
        KeyTestSupport.waitFor(() -> KeyTestSupport.logged("UsageStatisticsManager", "Found 1 pending records"));
    }
}
