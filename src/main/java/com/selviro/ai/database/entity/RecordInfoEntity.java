/*
 * Defines the Room row for one recording transcript in record_info, with one column per private
 * field reached through getter and setter pairs. It has a single lang column, and the DAO's insert
 * binds all eight columns in declaration order.
 */
package com.selviro.ai.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 录音转写记录：title, transcript text, the parts list as JSON, language, audio file and duration.
 */
@Entity(tableName = "record_info")
public class RecordInfoEntity {
    /**
     * Leave this at 0 for a new row so the insert's nullif(?, 0) hands key generation to SQLite;
     * any other value replaces the row with that id.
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
    @ColumnInfo(name = "lang")
    private String lang;
    @ColumnInfo(name = "file_path")
    private String filePath;
    @ColumnInfo(name = "duration")
    private long duration;
    @ColumnInfo(name = "add_time")
    private long addTime;

    /**
     * This is also the key the DAO's delete matches on; for an id that no row has, the delete
     * removes nothing and returns 0.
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

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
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
}
