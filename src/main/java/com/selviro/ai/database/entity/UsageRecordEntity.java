/*
 * Defines the Room row for one usage entry in usage_record, kept locally until it is uploaded.
 * Entries are built through the public no-argument constructor and the setters. The DAO then lists
 * rows with upload_status 0 by create_time and deletes rows with upload_status 1.
 */
package com.selviro.ai.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.selviro.ai.constant.UsageType;

/**
 * 用量记录：one usage entry waiting for (upload_status 0) or done with (1) its upload.
 */
@Entity(tableName = "usage_record")
public class UsageRecordEntity {
    /**
     * The generated key, separate from the string recordId below; the DAO's update, delete and
     * lookup by id all match on it.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;
    @ColumnInfo(name = "record_id")
    private String recordId;
    @ColumnInfo(name = "feature_id")
    private int featureId;
    @ColumnInfo(name = "usage_type")
    private UsageType usageType;
    @ColumnInfo(name = "value")
    private long value;
    @ColumnInfo(name = "start_time")
    private long startTime;
    @ColumnInfo(name = "end_time")
    private long endTime;
    /**
     * Only 0 and 1 have meaning in the DAO queries; any other value is neither listed as pending
     * nor deleted as uploaded.
     */
    @ColumnInfo(name = "upload_status")
    private int uploadStatus;
    /**
     * Sort key for pending rows, so rows with equal values leave their relative order to SQLite.
     */
    @ColumnInfo(name = "create_time")
    private long createTime;

    /**
     * Room uses this constructor to build rows it reads back, then fills the fields through the
     * setters.
     */
    public UsageRecordEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public UsageType getUsageType() {
        return usageType;
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
