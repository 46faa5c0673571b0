/*
 * Wraps the item_chat_user layout, a LinearLayout root with a single required TextView, tvMessage,
 * behind typed final fields. Both inflate overloads end in bind, so every instance comes from the
 * one lookup in bind. If tvMessage is not found, no binding is made and a NullPointerException
 * carrying the resource name is thrown.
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

public final class ItemChatUserBinding implements ViewBinding {
    /**
     * Typed as LinearLayout to match the cast in bind; a root of another class fails there.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvMessage;

    private ItemChatUserBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChatUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChatUserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The one-argument inflate reaches this with a null parent and false, so addView is never
        // called on it.
        View root = inflater.inflate(R.layout.item_chat_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChatUserBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // On a miss, control jumps past the return to the throw, with id still holding
        // R.id.tvMessage.
        missingId: {
            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            return new ItemChatUserBinding((LinearLayout) rootView, tvMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
