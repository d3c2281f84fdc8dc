package dorlevo.colorflashlight.helper;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stays started while the app runs, so that the "is Running" notification is removed with the
 * app's task instead of outliving it.
 */
public class KillNotificationsService extends Service {

    public static final int NOTIFICATION_ID = 1;

    public class KillBinder extends Binder {
        public final Service service = KillNotificationsService.this;
    }

    private final IBinder binder = new KillBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification();
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
