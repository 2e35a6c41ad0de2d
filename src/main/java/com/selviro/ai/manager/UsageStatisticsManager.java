/*
 * Records feature usage as token, count or duration entries, stores each one in a Room database
 * and reports it to a usage server. Database creation, writes and reads all run on one
 * single-thread executor, so they happen in submission order, while network calls go through
 * Retrofit's enqueue. A record is built on the caller's thread, queued for insert and uploaded at
 * once; a successful response marks it uploaded on the executor and passes the device's usage
 * figures to UserDeviceUsageManager. The token, count and duration-tracking entry points do
 * nothing unless Microsoft translation is enabled in SettingsManager.
 */
package com.selviro.ai.manager;

import androidx.room.Room;

import com.selviro.ai.api.UsageReportApi;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.UsageType;
import com.selviro.ai.data.request.UsageReportingRequest;
import com.selviro.ai.data.response.UsageReportingResponse;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.database.entity.UsageRecordEntity;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 使用统计管理类
 * 统一处理Token、Count、Duration三种类型的统计
 */
public class UsageStatisticsManager {

    private static final String TAG = "UsageStatisticsManager";
    private static final String CLIENT_TYPE_ANDROID = "6";
    /**
     * A single thread does all database work, so a status update always runs after any insert
     * queued before it.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final class SingleTon {
        public static final UsageStatisticsManager instance = new UsageStatisticsManager();
    }

    private UsageStatisticsManager() {

    }

    public static UsageStatisticsManager getInstance() {
        return SingleTon.instance;
    }

    private volatile FeatureAiDatabase database;

    /**
     * Start times of running duration features, keyed by feature ID; an entry lives from
     * recordStartDuration until recordDuration removes it.
     */
    private final Map<Integer, Long> durationFeatureStartTimeMap = new HashMap<>();

    /**
     * 初始化数据库
     */
    public void init() {
        // The database is assigned on the executor thread; until this task has run, database stays
        // null and saveRecord and uploadRecords skip their work.
        executorService.execute(() -> {
            database = Room.databaseBuilder(ContextUtil.getAppContext(),
                            FeatureAiDatabase.class, "feature_ai_database")
                    .build();
        });
    }

    /**
     * 记录Token使用量
     *
     * @param featureId 功能ID
     * @param tokenNum  Token数量
     */
    public void recordToken(int featureId, long tokenNum) {
        // When Microsoft translation is not in use, the method returns here and records nothing.
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }
        UsageRecordEntity record = new UsageRecordEntity();
        // 生成唯一标识 时间戳 + 随机数
        String recordId = String.valueOf(System.currentTimeMillis()) + "_" +
                (int) (Math.random() * 10000);
        record.setRecordId(recordId);
        record.setFeatureId(featureId);
        record.setUsageType(UsageType.TOKEN);
        record.setValue(tokenNum);
        // The record stays pending until the server accepts an upload, so
        // checkAndUploadPendingRecords can send it again if this first upload fails.
        record.setUploadStatus(UPLOAD_STATUS_PENDING);
        record.setCreateTime(System.currentTimeMillis());

        // 先保存到本地数据库
        saveRecord(record);

        // 上传到服务器
        uploadRecord(record);
    }

    /**
     * 记录Count计数
     *
     * @param featureId 功能ID
     */
    public void recordCount(int featureId) {
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }
        UsageRecordEntity record = new UsageRecordEntity();
        // 生成唯一标识 时间戳 + 随机数
        String recordId = String.valueOf(System.currentTimeMillis()) + "_" +
                (int) (Math.random() * 10000);
        record.setRecordId(recordId);
        record.setFeatureId(featureId);
        record.setUsageType(UsageType.PIECE);
        record.setValue(1L); // 计数为1
        record.setUploadStatus(UPLOAD_STATUS_PENDING);
        record.setCreateTime(System.currentTimeMillis());

        // 先保存到本地数据库
        saveRecord(record);

        // 上传到服务器
        uploadRecord(record);
    }

    /**
     * 记录开始使用的时长
     *
     * @param featureId 功能ID
     */
    public void recordStartDuration(int featureId) {
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }
        // A second start for a running feature is ignored, so the duration is always measured from
        // the first start.
        if (durationFeatureStartTimeMap.containsKey(featureId)) {
            LogUtil.warn(TAG, "Feature " + featureId + " already started");
            return;
        }
        durationFeatureStartTimeMap.put(featureId, System.currentTimeMillis());
    }

    /**
     * 记录结束使用的时长
     *
     * @param featureId 功能ID
     */
    public void recordStopDuration(int featureId) {
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }
        Long startTime = durationFeatureStartTimeMap.get(featureId);
        if (startTime == null) {
            LogUtil.warn(TAG, "Feature " + featureId + " not started");
            return;
        }
        long endTime = System.currentTimeMillis();
        // Example: a start at 1000 ms and a stop at 6500 ms give 5500 ms, which uploadRecords
        // reports as 5 seconds.
        long durationMs = endTime - startTime;
        recordDuration(featureId, durationMs, startTime, endTime);
    }

    /**
     * 记录使用时长
     *
     * @param featureId  功能ID
     * @param duration   使用时长（毫秒）
     * @param startTime  开始时间
     * @param endTime    结束时间
     */
    public void recordDuration(int featureId, long duration, Long startTime, long endTime) {
        // Public and not gated by the translation setting, so any caller can submit a duration; it
        // also ends tracking for the feature, letting recordStartDuration begin a new measurement.
        LogUtil.debug(TAG, "Feature " + featureId + " duration: " + duration);

        UsageRecordEntity record = new UsageRecordEntity();
        // 生成唯一标识 时间戳 + 随机数
        String recordId = String.valueOf(System.currentTimeMillis()) + "_" +
                (int) (Math.random() * 10000);
        record.setRecordId(recordId);
        record.setFeatureId(featureId);
        record.setUsageType(UsageType.TIME);
        record.setValue(duration); // 时长（毫秒）
        record.setStartTime(startTime);
        record.setEndTime(endTime);
        record.setUploadStatus(UPLOAD_STATUS_PENDING);
        record.setCreateTime(System.currentTimeMillis());

        durationFeatureStartTimeMap.remove(featureId);

        // 先保存到本地数据库
        saveRecord(record);

        // 上传到服务器
        uploadRecord(record);
    }

    /**
     * 保存记录到数据库
     */
    private void saveRecord(UsageRecordEntity record) {
        // This runs after any queued init task on the same thread; a record submitted while no
        // database exists is dropped, not buffered.
        executorService.execute(() -> {
            FeatureAiDatabase db = this.database;
            if (db != null) {
                record.setId(db.usageRecordDao().insertRecord(record));
                LogUtil.debug(TAG, "Record saved: " + record.getFeatureId());
            }
        });
    }

    /**
     * 上传记录到服务器
     */
    private void uploadRecord(UsageRecordEntity record) {
        List<UsageRecordEntity> list = new ArrayList<>();
        list.add(record);
        uploadRecords(list);
    }

    /**
     * New records start as PENDING and change to UPLOADED only after the server accepts an upload.
     */
    private static final int UPLOAD_STATUS_PENDING = 0;    // 待上传
    private static final int UPLOAD_STATUS_UPLOADED = 1;  // 已上传

    /**
     * 上传记录列表到服务器
     */
    private void uploadRecords(List<UsageRecordEntity> records) {
        // 如果还没有初始化，跳过上传
        if (records.isEmpty() || database == null) {
            // database is read here on the caller's thread, so just after init it can still be
            // null while the queued insert succeeds; such a record stays pending until
            // checkAndUploadPendingRecords sends it.
            return;
        }

        String cid = AuthHub.getInstance().getDeviceCid();
        String bid = AuthHub.getInstance().getDeviceBid();
        String pid = AuthHub.getInstance().getDevicePid();
        String mac = AuthHub.getInstance().getDeviceId();
        String license = AuthHub.getInstance().getLicense();
        String packageName = ContextUtil.getAppContext().getPackageName();

        UsageReportingRequest request = new UsageReportingRequest();
        request.setCid(cid);
        request.setBid(bid);
        request.setPid(pid);
        request.setMac(mac);
        request.setLicense(license);
        request.setPackage_name(packageName);
        request.setClient_type(Integer.parseInt(CLIENT_TYPE_ANDROID));

        List<UsageReportingRequest.Record> requestRecords = new ArrayList<>();
        for (UsageRecordEntity record : records) {
            UsageReportingRequest.Record requestRecord = new UsageReportingRequest.Record();
            long featureId = record.getFeatureId();

            // 使用 recordId 作为唯一标识
            requestRecord.setRecord_uuid(record.getRecordId());

            // Only duration records carry start and end times; token and count records fall back
            // to their creation time for both, so they are reported as a single instant.
            long startTime = record.getStartTime() > 0 ? record.getStartTime() : record.getCreateTime();
            long endTime = record.getEndTime() > 0 ? record.getEndTime() : record.getCreateTime();

            // Times are sent as whole seconds in strings, so 6500 ms becomes "6".
            requestRecord.setStart_time(String.valueOf(startTime / 1000));
            requestRecord.setEnd_time(String.valueOf(endTime / 1000));
            requestRecord.setCounting_type(record.getUsageType().getValue());

            long countValue = record.getValue();
            // Only TIME values are stored in milliseconds, and this division truncates them, so
            // 5500 becomes 5; token and count values are sent unchanged.
            if (record.getUsageType() == UsageType.TIME) {
                countValue = countValue / 1000;
            }
            requestRecord.setCount_value(countValue);
            requestRecord.setType(featureId);
            requestRecord.setIs_abnormal_report(0);

            requestRecords.add(requestRecord);
        }

        request.setRecords(requestRecords);
        Call<UsageReportingResponse> usageReport = UsageReportApi.create().reportUsage(request);
        usageReport.enqueue(new Callback<UsageReportingResponse>() {
            @Override
            public void onResponse(Call<UsageReportingResponse> call, Response<UsageReportingResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "Upload response not successful");
                    return;
                }
                UsageReportingResponse responseBody = response.body();
                int code = responseBody.getCode();
                // Each of these response codes counts as an accepted upload, as does 200; any
                // other code leaves the records pending.
                boolean success = code == 105007 || code == 105008 || code == 105009 || 
                    code == 105010 || code == 105011 || code == 105012 || code == 200;
                
                if (success) {
                    // 上传成功，标记本地记录为已上传
                    executorService.execute(() -> {
                        if (database != null) {
                            for (UsageRecordEntity record : records) {
                                record.setUploadStatus(UPLOAD_STATUS_UPLOADED);
                                database.usageRecordDao().updateRecord(record);
                                LogUtil.info(TAG, "Usage record uploaded successfully: " + record.getRecordId());
                            }
                        }
                    });
                    
                    // 处理返回的设备使用信息
                    UsageReportingResponse.Data data = responseBody.getData();
                    // Usage figures are forwarded only when all four sections are present; a
                    // partial response still marks the records uploaded but changes nothing else.
                    if (data != null &&
                            data.getDevice() != null &&
                            data.getUsage() != null &&
                            data.getThreshold() != null &&
                            data.getBilling() != null) {
                        
                        UserDeviceUsageManager.getInstance().updateDeviceUsageInfo(
                                data.getDevice().getDeviceId(),
                                data.getDevice().getMac(),
                                data.getDevice().getDeviceName(),
                                data.getUsage().getDurationUsage(),
                                data.getUsage().getTokenUsage(),
                                data.getUsage().getPhotoUsage(),
                                data.getThreshold().getDurationThreshold(),
                                data.getThreshold().getTokenThreshold(),
                                data.getThreshold().getPhotoThreshold(),
                                data.getBilling().getBillingModel(),
                                data.getBilling().getLicenseExpiresAt(),
                                data.getQuota()
                        );
                    }
                } else {
                    LogUtil.error(TAG, "Upload failed with code: " + code + ", msg: " + responseBody.getMsg());
                }
            }

            @Override
            public void onFailure(Call<UsageReportingResponse> call, Throwable t) {
                // A network failure is only logged; the records stay pending in the database for a
                // later checkAndUploadPendingRecords pass.
                LogUtil.error(TAG, "Upload failed: " + t.getMessage());
            }
        });
    }

    /**
     * 检查并上传未上传的记录
     */
    public void checkAndUploadPendingRecords() {
        // Pending rows are read on the executor, and uploadRecords is called from that thread; the
        // whole list goes out as one request and is marked uploaded together on success.
        executorService.execute(() -> {
            FeatureAiDatabase db = this.database;
            if (db == null) {
                return;
            }
            
            // 查询所有未上传的记录
            List<UsageRecordEntity> pendingRecords = db.usageRecordDao().getPendingRecords();
            
            if (!pendingRecords.isEmpty()) {
                LogUtil.info(TAG, "Found " + pendingRecords.size() + " pending records, uploading...");
                uploadRecords(pendingRecords);
            } else {
                LogUtil.debug(TAG, "No pending records to upload");
            }
        });
    }

    /**
     * 清空所有已上传的记录
     */
    public void clearAllRecords() {
        // The deletion is queued on the executor behind any pending inserts and status updates, so
        // records marked uploaded just before this call are included.
        executorService.execute(() -> {
            FeatureAiDatabase db = this.database;
            if (db != null) {
                db.usageRecordDao().deleteUploadedRecords();
                LogUtil.info(TAG, "All uploaded records cleared");
            }
        });
    }
}
