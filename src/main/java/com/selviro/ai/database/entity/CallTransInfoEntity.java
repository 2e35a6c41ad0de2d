/*
 * Defines the Room row for one call translation, stored in call_trans_info with one column per
 * private field. Room and the DAO reach the fields only through the getter and setter pairs. The
 * insert writes all ten columns in a fixed order.
 */
package com.selviro.ai.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 通话翻译记录：both sides' languages, the transcript, the list as JSON, the audio file and
 * recordType (1 = translated call, 2 = recording only).
 */
@Entity(tableName = "call_trans_info")
public class CallTransInfoEntity {
    /**
     * Keep this at 0 for a new row so the DAO's nullif(?, 0) lets SQLite generate the key; a
     * non-zero id makes the insert replace the row that has that id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;
    @ColumnInfo(name = "title")
    private String title;
    @ColumnInfo(name = "text_data")
    private String textData;
    @ColumnInfo(name = "list_data")
    private String listData;
    /**
     * lang_our and lang_other hold the two sides separately; both are free strings, and nothing
     * here checks their format.
     */
    @ColumnInfo(name = "lang_our")
    private String langOur;
    @ColumnInfo(name = "lang_other")
    private String langOther;
    @ColumnInfo(name = "file_path")
    private String filePath;
    @ColumnInfo(name = "duration")
    private long duration;
    @ColumnInfo(name = "add_time")
    private long addTime;
    @ColumnInfo(name = "record_type")
    private int recordType;

    /**
     * The insert adapter calls each getter in its column order, so these accessors are the only
     * path from a field to the table.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextData() {
        return textData;
    }

    public void setTextData(String textData) {
        this.textData = textData;
    }

    public String getListData() {
        return listData;
    }

    public void setListData(String listData) {
        this.listData = listData;
    }

    public String getLangOur() {
        return langOur;
    }

    public void setLangOur(String langOur) {
        this.langOur = langOur;
    }

    public String getLangOther() {
        return langOther;
    }

    public void setLangOther(String langOther) {
        this.langOther = langOther;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * Stores any int as given; nothing here limits it to the two documented values.
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }
}
