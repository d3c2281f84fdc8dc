package dorlevo.colorflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dorlevo.colorflashlight.helper.KillNotificationsService;

/**
 * The host's part that a phone does for the app and Robolectric does not (../shared/JOBS.md),
 * and what a user sees of the torch.
 */
public final class Host {

    private Host() {
    }

    /** Connects the bound KillNotificationsService to the binder that its own onBind returns. */
    public static KillNotificationsService connectKillService() {
        Application app = RuntimeEnvironment.getApplication();
        KillNotificationsService service = Robolectric.setupService(KillNotificationsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KillNotificationsService.class), service.onBind(null));
        return service;
    }

    /** A phone with a camera flash that grants CAMERA. */
    public static KillNotificationsService phoneWithFlash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        return connectKillService();
    }

    /** The flash mode that the app last set on the camera. */
    public static String flashMode() {
        return Camera.open().getParameters().getFlashMode();
    }

    /** How often the torch changes between on and off in the next millis ms. */
    public static int flashChanges(long millis) throws InterruptedException {
        return flashModes(millis).size() - 1;
    }

    /** The flash modes that the camera goes through in the next millis ms, the first one included. */
    public static List<String> flashModes(long millis) throws InterruptedException {
        Camera camera = Camera.open();
        List<String> modes = new ArrayList<>();
        modes.add(camera.getParameters().getFlashMode());
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            // null while the blink thread is setting the mode on the shared parameters.
            String now = camera.getParameters().getFlashMode();
            if (now != null && !now.equals(modes.get(modes.size() - 1))) {
                modes.add(now);
            }
        }
        return modes;
    }
}
