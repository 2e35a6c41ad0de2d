/*
 * Runs Room writes for recordings and call-translation records as tasks on one worker thread, so
 * they execute one at a time in submission order. Each result goes to a callback posted to the
 * main looper. The first task opens the database. A failing operation is logged and reported as -1
 * or false, never thrown to the caller.
 */
package com.selviro.ai.manager;

import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库管理：saves and removes recordings and call-translation records on one worker thread and
 * reports each result on the main thread.
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";

    /**
     * A single thread means every task, and so every access to the database field, happens on the
     * same thread; db() relies on this.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FeatureAiDatabase database;

    private DatabaseManager() {
    }

    private static final class SingleTon {
        private static final DatabaseManager instance = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Opened on the worker thread on first use.
     */
    private FeatureAiDatabase db() {
        // This check-then-build has no locking and is only sound because every caller runs inside
        // an executor task. Keep calls to db() on that thread.
        if (database == null) {
            database = Room.databaseBuilder(ContextUtil.getAppContext(), FeatureAiDatabase.class, Constant.DATABASE_NAME).build();
        }
        return database;
    }

    /**
     * Inserts the record, or replaces the row with the same id; the callback gets the row id, or -1
     * on failure.
     */
    public void addRecordInfo(RecordInfoEntity entity, IResultCallback<Long> callback) {
        executorService.execute(() -> {
            // Stays -1 when the insert throws, so the callback learns of the failure through the
            // value.
            long id = -1;
            try {
                id = db().recordInfoDao().insertRecordInfo(entity);
            } catch (Exception e) {
                LogUtil.error(TAG, "addRecordInfo failed: " + e.getMessage());
            }
            post(callback, id);
        });
    }

    public void removeRecordInfo(long id, IResultCallback<Boolean> callback) {
        executorService.execute(() -> {
            boolean success = false;
            try {
                // The DAO's result is compared against zero, so an id with no matching row yields
                // false without any error being logged.
                success = db().recordInfoDao().deleteRecordInfo(id) > 0;
            } catch (Exception e) {
                LogUtil.error(TAG, "removeRecordInfo failed: " + e.getMessage());
            }
            post(callback, success);
        });
    }

    public void addCallTransInfo(CallTransInfoEntity entity, IResultCallback<Long> callback) {
        executorService.execute(() -> {
            long id = -1;
            try {
                id = db().callTransInfoDao().insertCallTransInfo(entity);
            } catch (Exception e) {
                LogUtil.error(TAG, "addCallTransInfo failed: " + e.getMessage());
            }
            post(callback, id);
        });
    }

    /**
     * With a null callback the result is dropped. Otherwise onResult runs on the main thread, in
     * the order the tasks finished.
     */
    private <T> void post(IResultCallback<T> callback, T result) {
        if (callback != null) {
            mainHandler.post(() -> callback.onResult(result));
        }
    }

    public interface IResultCallback<T> {
        void onResult(T result);
    }
}
