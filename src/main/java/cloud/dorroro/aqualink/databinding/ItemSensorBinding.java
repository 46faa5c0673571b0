/*
 * Binds the item_sensor layout, a MaterialCardView root with five required TextViews:
 * tvSensorName, tvSensorTimestamp, tvSensorType, tvSensorUnit and tvSensorValue. inflate turns the
 * layout into a view tree and passes its root to bind, which finds each TextView by id and builds
 * the binding through the private constructor. A missing view makes bind throw a
 * NullPointerException with that view's resource name instead of returning a binding with a null
 * field.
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

public final class ItemSensorBinding implements ViewBinding {
    /**
     * getRoot returns this field with its MaterialCardView type, so callers can use card methods
     * on the root directly.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView tvSensorName;

    @NonNull
    public final TextView tvSensorTimestamp;

    @NonNull
    public final TextView tvSensorType;

    @NonNull
    public final TextView tvSensorUnit;

    @NonNull
    public final TextView tvSensorValue;

    private ItemSensorBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvSensorName,
            @NonNull TextView tvSensorTimestamp, @NonNull TextView tvSensorType,
            @NonNull TextView tvSensorUnit, @NonNull TextView tvSensorValue) {
        this.rootView = rootView;
        this.tvSensorName = tvSensorName;
        this.tvSensorTimestamp = tvSensorTimestamp;
        this.tvSensorType = tvSensorType;
        this.tvSensorUnit = tvSensorUnit;
        this.tvSensorValue = tvSensorValue;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSensorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSensorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When called from the one-argument inflate, parent is null, so the root is neither
        // attached nor given parent LayoutParams.
        View root = inflater.inflate(R.layout.item_sensor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSensorBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // Checks run in alphabetical order of id name, which is also the constructor's order; if
        // tvSensorType and tvSensorValue are both missing, the third check fails first and
        // tvSensorType is reported.
        missingId: {
            id = R.id.tvSensorName;
            TextView tvSensorName = ViewBindings.findChildViewById(rootView, id);
            if (tvSensorName == null) {
                break missingId;
            }

            id = R.id.tvSensorTimestamp;
            TextView tvSensorTimestamp = ViewBindings.findChildViewById(rootView, id);
            if (tvSensorTimestamp == null) {
                break missingId;
            }

            id = R.id.tvSensorType;
            TextView tvSensorType = ViewBindings.findChildViewById(rootView, id);
            if (tvSensorType == null) {
                break missingId;
            }

            id = R.id.tvSensorUnit;
            TextView tvSensorUnit = ViewBindings.findChildViewById(rootView, id);
            if (tvSensorUnit == null) {
                break missingId;
            }

            id = R.id.tvSensorValue;
            TextView tvSensorValue = ViewBindings.findChildViewById(rootView, id);
            if (tvSensorValue == null) {
                break missingId;
            }

            // Reached only when all five lookups returned non-null views.
            return new ItemSensorBinding((MaterialCardView) rootView, tvSensorName,
                    tvSensorTimestamp, tvSensorType, tvSensorUnit, tvSensorValue);
        }
        // id here is the last value assigned before the break, so it always identifies the failed
        // lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
