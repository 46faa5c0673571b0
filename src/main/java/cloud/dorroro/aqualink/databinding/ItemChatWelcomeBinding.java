/*
 * Binds the item_chat_welcome layout, a LinearLayout root and one required TextView, tvMessage.
 * inflate builds the view tree from the layout resource and calls bind. bind looks up tvMessage
 * among the root's descendants and either returns a binding holding both views or throws a
 * NullPointerException naming the missing id.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

public final class ItemChatWelcomeBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns the LinearLayout type so callers can
     * add it to containers without casting.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvMessage;

    private ItemChatWelcomeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChatWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChatWelcomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_chat_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChatWelcomeBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            // The cast runs only after tvMessage is found, so a wrong root type surfaces as
            // ClassCastException rather than as the missing-view error.
            return new ItemChatWelcomeBinding((LinearLayout) rootView, tvMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
