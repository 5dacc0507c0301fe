// Stand-in for magellan-rx's com.wealthfront.magellan.rx.RxScreen (served in no version): a Magellan
// Screen whose subscriptions live while it is shown. Written in Java, like Magellan's Screen, so that
// subclasses may take the Context as Context or Context?.
package com.wealthfront.magellan.rx;

import android.content.Context;
import android.view.ViewGroup;

import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.ScreenView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class RxScreen<V extends ViewGroup & ScreenView> extends Screen<V> {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        onSubscribe(context);
    }

    @Override
    protected void onHide(Context context) {
        onUnsubscribe(context);
        // clear() unsubscribes them all and leaves the holder usable for the next show.
        subscriptions.clear();
        super.onHide(context);
    }

    /** Runs each time the screen is shown. */
    protected void onSubscribe(Context context) {
    }

    /** Runs each time the screen is hidden, before its subscriptions are released. */
    protected void onUnsubscribe(Context context) {
    }

    /** Keeps the subscription until the screen is next hidden. */
    protected void autoUnsubscribe(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
