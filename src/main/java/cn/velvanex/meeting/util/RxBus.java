/*
 * An app-wide publish-subscribe bus. Any thread can post an event, and subscribers receive only
 * the events of the type they asked for that are posted after they subscribe.
 */
package cn.velvanex.meeting.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    /**
     * toSerialized lets post be called from several threads at once without breaking the subject's
     * order of calls.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType also passes events of subclasses of type, already cast to T.
        return bus.ofType(type);
    }
}
