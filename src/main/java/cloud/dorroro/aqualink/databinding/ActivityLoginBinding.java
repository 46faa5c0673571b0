/*
 * Inflates the activity_login layout and holds six of its descendants in final fields next to the
 * ScrollView root. Both inflate overloads end in bind. bind looks up each ID in turn, then either
 * builds the object through the private constructor or throws a NullPointerException that names
 * the first ID it could not find. bind is the only caller of the constructor, so every field on a
 * returned instance is non-null.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MaterialButton btnLogin;

    @NonNull
    public final TextInputEditText etPassword;

    @NonNull
    public final TextInputEditText etUsername;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final TextInputLayout tilPassword;

    @NonNull
    public final TextInputLayout tilUsername;

    /**
     * Private, so an instance exists only after bind has found every view. It stores the
     * references and does no checks of its own.
     */
    private ActivityLoginBinding(@NonNull ScrollView rootView,
            @NonNull MaterialButton btnLogin, @NonNull TextInputEditText etPassword,
            @NonNull TextInputEditText etUsername, @NonNull ImageView ivLogo,
            @NonNull TextInputLayout tilPassword, @NonNull TextInputLayout tilUsername) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
        this.ivLogo = ivLogo;
        this.tilPassword = tilPassword;
        this.tilUsername = tilUsername;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach. The root gets no LayoutParams from a parent and stays
     * detached until the caller places it.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build LayoutParams for the root. Attach is
        // always false here so that inflate returns the layout's own root rather than the parent,
        // which is the view bind needs.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing ID is reported.
        int id;
        // id is assigned before each lookup, so on any break it still holds the ID that failed,
        // ready for the message below.
        missingId: {
            id = R.id.btnLogin;
            MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            id = R.id.etPassword;
            TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.etUsername;
            TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.tilPassword;
            TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
            if (tilPassword == null) {
                break missingId;
            }

            id = R.id.tilUsername;
            TextInputLayout tilUsername = ViewBindings.findChildViewById(rootView, id);
            if (tilUsername == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed. The cast throws a ClassCastException if
            // the view given to bind is not a ScrollView.
            return new ActivityLoginBinding((ScrollView) rootView, btnLogin, etPassword,
                    etUsername, ivLogo, tilPassword, tilUsername);
        }
        // getResourceName turns the numeric ID into a readable name of the form package:id/entry.
        // For example, if btnLogin is found but etPassword is not, the name ends in id/etPassword.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
