/*
 * Every observer is registered with LiveData through a wrapper that remembers the value count at
 * registration and passes on only values counted later. setValue raises the count, and postValue
 * also ends up in setValue, so posted values count too. The wrapper map lets removeObserver find
 * the wrapper from either the caller's observer or the wrapper itself.
 */
package com.selviro.ai.util.unpeeklivedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A MutableLiveData that does not replay: an observer registered after a value was set does not
 * receive that value, only the ones set after it subscribed (events such as errors or commands).
 */
public class MutableResult<T> extends MutableLiveData<T> {
    private int version = 0;
    private final Map<Observer<? super T>, Observer<T>> wrappers = new ConcurrentHashMap<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        if (wrapper == null) {
            // LiveData removes a lifecycle-bound observer by passing the wrapper itself, so here
            // the map entry is found by its value.
            wrappers.values().remove(observer);
        }
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    private Observer<T> wrap(Observer<? super T> observer) {
        final int startVersion = version;
        Observer<T> wrapper = new Observer<T>() {
            private int seen = startVersion;

            @Override
            public void onChanged(T t) {
                // Example: observing at version 3 sets seen to 3, so the value LiveData replays on
                // subscribe is skipped. The next setValue makes the version 4, and that value is
                // delivered.
                if (version > seen) {
                    seen = version;
                    observer.onChanged(t);
                }
            }
        };
        wrappers.put(observer, wrapper);
        return wrapper;
    }
}
