/*
 * Binds the item_device layout, a MaterialCardView root holding a MaterialSwitch and two
 * TextViews. inflate creates the tree and passes its root to bind. bind looks up switchDevice,
 * tvDeviceName and tvDeviceStatus in that order and hands them to the private constructor. The
 * first lookup that returns null ends the search and the exception names that view's id, so a
 * layout missing both text views reports only tvDeviceName.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ItemDeviceBinding implements ViewBinding {
    /**
     * bind casts its argument to this type only after all three children are found.
     */
    @NonNull
    private final MaterialCardView rootView;

    /**
     * Exposed as MaterialSwitch rather than a plain view, so callers get its checked state and
     * listener methods directly.
     */
    @NonNull
    public final MaterialSwitch switchDevice;

    @NonNull
    public final TextView tvDeviceName;

    @NonNull
    public final TextView tvDeviceStatus;

    private ItemDeviceBinding(@NonNull MaterialCardView rootView,
            @NonNull MaterialSwitch switchDevice, @NonNull TextView tvDeviceName,
            @NonNull TextView tvDeviceStatus) {
        this.rootView = rootView;
        this.switchDevice = switchDevice;
        this.tvDeviceName = tvDeviceName;
        this.tvDeviceStatus = tvDeviceStatus;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDeviceBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // id is overwritten before each lookup; after a break it still holds the id of the view
        // that was not found.
        missingId: {
            id = R.id.switchDevice;
            MaterialSwitch switchDevice = ViewBindings.findChildViewById(rootView, id);
            if (switchDevice == null) {
                break missingId;
            }

            id = R.id.tvDeviceName;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            id = R.id.tvDeviceStatus;
            TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceStatus == null) {
                break missingId;
            }

            return new ItemDeviceBinding((MaterialCardView) rootView, switchDevice, tvDeviceName,
                    tvDeviceStatus);
        }
        // For example, a missing tvDeviceStatus gives a message ending in id/tvDeviceStatus, after
        // the two earlier lookups succeeded.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
