/*
 * Binds the item_rule layout, a MaterialCardView root holding two ImageViews, a MaterialSwitch and
 * four TextViews, and exposes these views as final typed fields. The inflate overloads inflate the
 * layout and hand the root to bind. bind looks up the seven views in a fixed order, btnDelete
 * first and tvRuleName last, and passes them to the private constructor. If any lookup fails, bind
 * throws a NullPointerException naming the first absent id, so code holding a binding can rely on
 * every field.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ItemRuleBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView btnDelete;

    @NonNull
    public final ImageView btnEdit;

    /**
     * Typed MaterialSwitch so callers can read and set its checked state without casting.
     */
    @NonNull
    public final MaterialSwitch switchActive;

    @NonNull
    public final TextView tvRuleAction;

    @NonNull
    public final TextView tvRuleCondition;

    @NonNull
    public final TextView tvRuleCooldown;

    @NonNull
    public final TextView tvRuleName;

    private ItemRuleBinding(@NonNull MaterialCardView rootView, @NonNull ImageView btnDelete,
            @NonNull ImageView btnEdit, @NonNull MaterialSwitch switchActive,
            @NonNull TextView tvRuleAction, @NonNull TextView tvRuleCondition,
            @NonNull TextView tvRuleCooldown, @NonNull TextView tvRuleName) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.btnEdit = btnEdit;
        this.switchActive = switchActive;
        this.tvRuleAction = tvRuleAction;
        this.tvRuleCondition = tvRuleCondition;
        this.tvRuleCooldown = tvRuleCooldown;
        this.tvRuleName = tvRuleName;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach fixed to false and attaching afterwards means bind runs on the new
        // root, not on the parent that an attaching inflate would return.
        View root = inflater.inflate(R.layout.item_rule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRuleBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // Leaving this block by break skips the return, so the only exit other than a finished
        // binding is the throw after it.
        missingId: {
            // Lookups run in the constructor's parameter order, and the first null decides which
            // id the error reports; for example, btnEdit is reported when both btnEdit and
            // tvRuleName are missing.
            id = R.id.btnDelete;
            ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btnEdit;
            ImageView btnEdit = ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.switchActive;
            MaterialSwitch switchActive = ViewBindings.findChildViewById(rootView, id);
            if (switchActive == null) {
                break missingId;
            }

            id = R.id.tvRuleAction;
            TextView tvRuleAction = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleAction == null) {
                break missingId;
            }

            id = R.id.tvRuleCondition;
            TextView tvRuleCondition = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleCondition == null) {
                break missingId;
            }

            id = R.id.tvRuleCooldown;
            TextView tvRuleCooldown = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleCooldown == null) {
                break missingId;
            }

            id = R.id.tvRuleName;
            TextView tvRuleName = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleName == null) {
                break missingId;
            }

            // The cast to MaterialCardView happens here, after all seven lookups; a root of
            // another type throws ClassCastException.
            return new ItemRuleBinding((MaterialCardView) rootView, btnDelete, btnEdit, switchActive,
                    tvRuleAction, tvRuleCondition, tvRuleCooldown, tvRuleName);
        }
        // getResources().getResourceName gives the full package:id/name string for the id left by
        // the failed step.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
