/*
 * Binds the item_sensor_data layout, a MaterialCardView root holding four required TextViews:
 * tvSensorName, tvTimestamp, tvUnit and tvValue. Both inflate overloads route the new root through
 * bind, which looks up the four views in that order. Only when all four are found does bind pass
 * them, with the cast root, to the private constructor; otherwise it throws a NullPointerException
 * naming the first missing id.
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

public final class ItemSensorDataBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    /**
     * These four fields are final and non-null for the binding's lifetime, since bind constructs
     * the binding only after all lookups succeed.
     */
    @NonNull
    public final TextView tvSensorName;

    @NonNull
    public final TextView tvTimestamp;

    @NonNull
    public final TextView tvUnit;

    @NonNull
    public final TextView tvValue;

    private ItemSensorDataBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView tvSensorName, @NonNull TextView tvTimestamp,
            @NonNull TextView tvUnit, @NonNull TextView tvValue) {
        this.rootView = rootView;
        this.tvSensorName = tvSensorName;
        this.tvTimestamp = tvTimestamp;
        this.tvUnit = tvUnit;
        this.tvValue = tvValue;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSensorDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSensorDataBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent for LayoutParams but attaches nothing itself; addView below
        // attaches the root only on request.
        View root = inflater.inflate(R.layout.item_sensor_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSensorDataBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // A null from findChildViewById breaks here with id set to that view; for example, a
        // layout lacking tvUnit passes two lookups and reports tvUnit.
        missingId: {
            id = R.id.tvSensorName;
            TextView tvSensorName = ViewBindings.findChildViewById(rootView, id);
            if (tvSensorName == null) {
                break missingId;
            }

            id = R.id.tvTimestamp;
            TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
            if (tvTimestamp == null) {
                break missingId;
            }

            id = R.id.tvUnit;
            TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
            if (tvUnit == null) {
                break missingId;
            }

            id = R.id.tvValue;
            TextView tvValue = ViewBindings.findChildViewById(rootView, id);
            if (tvValue == null) {
                break missingId;
            }

            return new ItemSensorDataBinding((MaterialCardView) rootView, tvSensorName, tvTimestamp,
                    tvUnit, tvValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The method throws instead of returning, so callers never receive a binding with a
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
