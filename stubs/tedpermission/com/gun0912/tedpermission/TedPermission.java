// Stand-in for TedPermission's com.gun0912.tedpermission.TedPermission (not served by the Maven
// registry), over Android's own permission API. check() reports onPermissionGranted when every
// permission is held. Otherwise, from a FragmentActivity, it asks the user through a headless
// fragment and reports the outcome; from any other context it cannot ask and reports the missing
// permissions as denied at once.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TedPermission {

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            ArrayList<String> missing = missing(context, Arrays.asList(permissions));
            // An empty or unset permission list leaves missing empty, so the stub reports granted,
            // whereas the library's check throws IllegalArgumentException when no permissions were
            // set.
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            if (context instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                // A FragmentActivity whose fragment manager has saved its state or is destroyed
                // also gets an immediate denial here, where the library would prompt through an
                // activity of its own.
                if (!fm.isStateSaved() && !fm.isDestroyed()) {
                    RequestFragment fragment = new RequestFragment();
                    fragment.permissions = missing.toArray(new String[0]);
                    fragment.listener = listener;
                    fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
                    return;
                }
            }
            listener.onPermissionDenied(missing);
        }
    }

    static ArrayList<String> missing(Context context, List<String> permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks for the permissions once, reports the result and removes itself. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "TedPermission.request";
        private static final int REQUEST_CODE = 0x7ED;

        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // re-created after the process died: nobody is waiting for the answer any more
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            PermissionListener l = listener;
            listener = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            ArrayList<String> denied = missing(requireContext(), Arrays.asList(permissions));
            if (denied.isEmpty()) {
                l.onPermissionGranted();
            } else {
                l.onPermissionDenied(denied);
            }
        }
    }
}
