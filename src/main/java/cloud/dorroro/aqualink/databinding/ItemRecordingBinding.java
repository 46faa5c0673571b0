/*
 * Holds the views of the item_recording layout, a MaterialCardView root and four required
 * TextViews: tvCreatedAt, tvDuration, tvFileSize and tvFilename. The inflate overloads produce the
 * root from the layout resource and pass it through bind, which checks the four ids in that order.
 * The binding is built only if all four views are present. A missing view stops the checks at once
 * and raises a NullPointerException with that view's resource name, so later views go unchecked.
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

public final class ItemRecordingBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    /**
     * Each of these fields is set once in the constructor and is non-null, because bind returns
     * only after every lookup succeeds.
     */
    @NonNull
    public final TextView tvCreatedAt;

    @NonNull
    public final TextView tvDuration;

    @NonNull
    public final TextView tvFileSize;

    @NonNull
    public final TextView tvFilename;

    private ItemRecordingBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvCreatedAt,
            @NonNull TextView tvDuration, @NonNull TextView tvFileSize,
            @NonNull TextView tvFilename) {
        this.rootView = rootView;
        this.tvCreatedAt = tvCreatedAt;
        this.tvDuration = tvDuration;
        this.tvFileSize = tvFileSize;
        this.tvFilename = tvFilename;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies LayoutParams for the root even when it is not attached; the separate
        // addView attaches only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_recording, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordingBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // With only tvFilename missing, three lookups pass, the fourth breaks out with id equal to
        // R.id.tvFilename, and the throw below names it.
        missingId: {
            id = R.id.tvCreatedAt;
            TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
            if (tvCreatedAt == null) {
                break missingId;
            }

            id = R.id.tvDuration;
            TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tvFileSize;
            TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
            if (tvFileSize == null) {
                break missingId;
            }

            id = R.id.tvFilename;
            TextView tvFilename = ViewBindings.findChildViewById(rootView, id);
            if (tvFilename == null) {
                break missingId;
            }

            return new ItemRecordingBinding((MaterialCardView) rootView, tvCreatedAt, tvDuration,
                    tvFileSize, tvFilename);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
