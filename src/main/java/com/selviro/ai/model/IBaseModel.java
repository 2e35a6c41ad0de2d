package com.selviro.ai.model;

/**
 * The result callback shared by the AI model interfaces, so that X.IDataCallback is one type for all of them.
 */
public interface IBaseModel {

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
