package dorlevo.colorflashlight.simplifypermissions;

/**
 * A set of runtime permissions asked for together under one request code, with the callback that
 * hears the answer. Handed to MarshmallowSupportActivity.requestAppPermissions.
 */
public class Permission {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);

        // A denied permission that can no longer be asked for ("never ask again").
        void onPermissionAccessRemoved(int requestCode);
    }

    final String[] permissions;
    final int requestCode;
    final PermissionCallback callback;

    private Permission(String[] permissions, int requestCode, PermissionCallback callback) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public static class PermissionBuilder {
        private final String[] permissions;
        private final int requestCode;
        private final PermissionCallback callback;

        public PermissionBuilder(String[] permissions, int requestCode, PermissionCallback callback) {
            this.permissions = permissions;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        public Permission build() {
            return new Permission(permissions, requestCode, callback);
        }
    }
}
