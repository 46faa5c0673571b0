/*
 * Inflates the dialog_change_password layout and binds its three TextInputEditText descendants
 * beneath a LinearLayout root. Both inflate overloads call bind. bind checks etConfirmPassword,
 * etNewPassword and etOldPassword in that order and throws, naming the first that is absent,
 * instead of returning a partly filled object.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogChangePasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText etConfirmPassword;

    @NonNull
    public final TextInputEditText etNewPassword;

    @NonNull
    public final TextInputEditText etOldPassword;

    /**
     * All three inputs share one type, so a swapped argument would still compile. bind passes them
     * in the order confirm, new, old, matching these parameters.
     */
    private DialogChangePasswordBinding(@NonNull LinearLayout rootView,
            @NonNull TextInputEditText etConfirmPassword,
            @NonNull TextInputEditText etNewPassword, @NonNull TextInputEditText etOldPassword) {
        this.rootView = rootView;
        this.etConfirmPassword = etConfirmPassword;
        this.etNewPassword = etNewPassword;
        this.etOldPassword = etOldPassword;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is kept false so that inflate returns the layout root rather than the parent. The
        // parent only shapes the root's LayoutParams.
        View root = inflater.inflate(R.layout.dialog_change_password, parent, false);
        // With this flag true, parent must be non-null, or addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogChangePasswordBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing ID is reported.
        int id;
        // With only etOldPassword missing, the first two lookups pass and id is left at
        // R.id.etOldPassword when the block exits.
        missingId: {
            id = R.id.etConfirmPassword;
            TextInputEditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
            if (etConfirmPassword == null) {
                break missingId;
            }

            id = R.id.etNewPassword;
            TextInputEditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
            if (etNewPassword == null) {
                break missingId;
            }

            id = R.id.etOldPassword;
            TextInputEditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
            if (etOldPassword == null) {
                break missingId;
            }

            // Reached only when all three inputs were found. The cast throws a ClassCastException
            // if the given root is not a LinearLayout.
            return new DialogChangePasswordBinding((LinearLayout) rootView, etConfirmPassword,
                    etNewPassword, etOldPassword);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
