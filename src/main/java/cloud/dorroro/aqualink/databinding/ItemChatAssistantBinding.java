/*
 * Holds typed references to the views of the item_chat_assistant layout so callers reach them
 * without repeated lookups. The inflate overloads build the view tree through a LayoutInflater and
 * hand its root to bind. bind looks up thirteen child views by id in a fixed order and passes
 * them, with the root, to the private constructor. Every path to an instance goes through bind, so
 * an instance exists only when all thirteen views were found; otherwise bind throws a
 * NullPointerException naming the first absent id.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.card.MaterialCardView;

public final class ItemChatAssistantBinding implements ViewBinding {
    /**
     * bind casts the given view to LinearLayout only after every child lookup succeeds, so a root
     * of another class fails there with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is non-null for the binding's life, because bind returns only after every
     * lookup has produced a view.
     */
    @NonNull
    public final MaterialCardView actionCardView;

    @NonNull
    public final Button btnActionConfirm;

    @NonNull
    public final Button btnCancelAction;

    @NonNull
    public final Button btnIgnoreRule;

    @NonNull
    public final Button btnImportRule;

    @NonNull
    public final MaterialCardView ruleCardView;

    @NonNull
    public final LinearLayout thinkingContentArea;

    @NonNull
    public final LinearLayout thinkingSection;

    @NonNull
    public final TextView tvActionInfo;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvRuleInfo;

    @NonNull
    public final TextView tvThinkingText;

    @NonNull
    public final TextView tvThinkingToggle;

    private ItemChatAssistantBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialCardView actionCardView, @NonNull Button btnActionConfirm,
            @NonNull Button btnCancelAction, @NonNull Button btnIgnoreRule,
            @NonNull Button btnImportRule, @NonNull MaterialCardView ruleCardView,
            @NonNull LinearLayout thinkingContentArea, @NonNull LinearLayout thinkingSection,
            @NonNull TextView tvActionInfo, @NonNull TextView tvMessage,
            @NonNull TextView tvRuleInfo, @NonNull TextView tvThinkingText,
            @NonNull TextView tvThinkingToggle) {
        this.rootView = rootView;
        this.actionCardView = actionCardView;
        this.btnActionConfirm = btnActionConfirm;
        this.btnCancelAction = btnCancelAction;
        this.btnIgnoreRule = btnIgnoreRule;
        this.btnImportRule = btnImportRule;
        this.ruleCardView = ruleCardView;
        this.thinkingContentArea = thinkingContentArea;
        this.thinkingSection = thinkingSection;
        this.tvActionInfo = tvActionInfo;
        this.tvMessage = tvMessage;
        this.tvRuleInfo = tvRuleInfo;
        this.tvThinkingText = tvThinkingText;
        this.tvThinkingToggle = tvThinkingToggle;
    }

    /**
     * Returns the LinearLayout type rather than a plain View, so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_* attributes get no LayoutParams from a container, and the
     * view stays detached.
     */
    @NonNull
    public static ItemChatAssistantBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChatAssistantBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can build LayoutParams from the root's layout
        // attributes; false keeps the inflater from attaching, which is done below only when
        // asked.
        View root = inflater.inflate(R.layout.item_chat_assistant, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view inflated from item_chat_assistant, such as a recycled item view, not only
     * on views made by inflate.
     */
    @NonNull
    public static ItemChatAssistantBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        // Each failed lookup breaks out of this block with id still set to the missing view,
        // skipping the return and reaching the throw; for example, if only tvRuleInfo is absent,
        // the first ten lookups pass and the error names tvRuleInfo.
        missingId: {
            // id is reassigned before every lookup so it matches the view being checked when the
            // block is left.
            id = R.id.actionCardView;
            // findChildViewById searches the root's descendants and returns null when no view has
            // this id.
            MaterialCardView actionCardView = ViewBindings.findChildViewById(rootView, id);
            if (actionCardView == null) {
                break missingId;
            }

            id = R.id.btnActionConfirm;
            Button btnActionConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnActionConfirm == null) {
                break missingId;
            }

            id = R.id.btnCancelAction;
            Button btnCancelAction = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelAction == null) {
                break missingId;
            }

            id = R.id.btnIgnoreRule;
            Button btnIgnoreRule = ViewBindings.findChildViewById(rootView, id);
            if (btnIgnoreRule == null) {
                break missingId;
            }

            id = R.id.btnImportRule;
            Button btnImportRule = ViewBindings.findChildViewById(rootView, id);
            if (btnImportRule == null) {
                break missingId;
            }

            id = R.id.ruleCardView;
            MaterialCardView ruleCardView = ViewBindings.findChildViewById(rootView, id);
            if (ruleCardView == null) {
                break missingId;
            }

            id = R.id.thinkingContentArea;
            LinearLayout thinkingContentArea = ViewBindings.findChildViewById(rootView, id);
            if (thinkingContentArea == null) {
                break missingId;
            }

            id = R.id.thinkingSection;
            LinearLayout thinkingSection = ViewBindings.findChildViewById(rootView, id);
            if (thinkingSection == null) {
                break missingId;
            }

            id = R.id.tvActionInfo;
            TextView tvActionInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvActionInfo == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvRuleInfo;
            TextView tvRuleInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleInfo == null) {
                break missingId;
            }

            id = R.id.tvThinkingText;
            TextView tvThinkingText = ViewBindings.findChildViewById(rootView, id);
            if (tvThinkingText == null) {
                break missingId;
            }

            id = R.id.tvThinkingToggle;
            TextView tvThinkingToggle = ViewBindings.findChildViewById(rootView, id);
            if (tvThinkingToggle == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups returned a view.
            return new ItemChatAssistantBinding((LinearLayout) rootView, actionCardView,
                    btnActionConfirm, btnCancelAction, btnIgnoreRule, btnImportRule, ruleCardView,
                    thinkingContentArea, thinkingSection, tvActionInfo, tvMessage, tvRuleInfo,
                    tvThinkingText, tvThinkingToggle);
        }
        // getResourceName turns the integer id into its package:type/entry form, ending for
        // example in id/tvRuleInfo, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here keeps a layout that lacks a required view from yielding a binding with
        // null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
