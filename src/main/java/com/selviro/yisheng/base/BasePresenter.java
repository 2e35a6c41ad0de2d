/*
 * Keeps the view and context that a screen attaches, and collects each request's Disposable
 * through addSubscription so that one unsubcrible call stops them all.
 */
package com.selviro.yisheng.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the view and the running requests; unsubcrible() disposes every request still running.
 */
public class BasePresenter<V> implements BasePresenterI {
    public V mView;
    protected Context mContext;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void attachView(V view, Context context) {
        mView = view;
        mContext = context;
    }

    public void addSubscription(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public boolean checkNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Having no ConnectivityManager or no active network both count as offline.
        return info != null && info.isAvailable();
    }

    @Override
    public void unsubcrible() {
        // clear disposes the requests added so far but leaves the container open, so requests
        // added after it still run and are still tracked.
        compositeDisposable.clear();
    }
}
