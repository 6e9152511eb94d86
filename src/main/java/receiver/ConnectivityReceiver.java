/*
 * Calls setNetworkdetail on the registering activity by reflection for each broadcast, so any
 * activity with that public method can use it without a shared interface.
 */
package receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;

/**
 * Registered by a promo screen for connectivity broadcasts: each one calls that screen's public
 * setNetworkdetail(), which picks the online list or the cached one.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ConnectivityReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getMethod finds only public methods, inherited ones included, and here only one
            // taking no parameters.
            activity.getClass().getMethod("setNetworkdetail").invoke(activity);
        } catch (InvocationTargetException e) {
            // Unwraps the screen's own exception so it surfaces as the cause.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(activity.getClass().getName() + " has no public setNetworkdetail()", e);
        }
    }
}
