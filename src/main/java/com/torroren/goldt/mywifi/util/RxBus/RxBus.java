package com.torroren.goldt.mywifi.util.RxBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus on RxJava: posted events go to the subscribers of their type at the time of posting.
 */
public class RxBus {
    private static final RxBus sDefault = new RxBus();
    // Serialized, so posts from several threads are safe.
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }

    /**
     * The events of this type, subscribed on io and delivered on the main thread.
     */
    public <T> Observable<T> IoToUiObservable(Class<T> eventType) {
        return toObservable(eventType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
