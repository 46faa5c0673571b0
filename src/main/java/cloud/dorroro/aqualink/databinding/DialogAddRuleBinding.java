/*
 * Inflates the dialog_add_rule layout under a ScrollView root and exposes 21 of its descendants as
 * public final fields: one Button, five LinearLayouts, six TextInputEditTexts, seven Spinners, one
 * AutoCompleteTextView and one TextView. Both inflate overloads end in bind. bind performs the 21
 * lookups in a fixed order and calls the private constructor only when every one succeeds. The
 * class holds nothing but these references and the root. It sets no listeners, adapters or
 * visibility, so any link between the spinners and the layouts is made by the code that uses the
 * binding.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogAddRuleBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnAddCondition;

    @NonNull
    public final LinearLayout changeModeLayout;

    /**
     * Typed as LinearLayout, a ViewGroup, so code holding the binding can add child views to it.
     * Views added later get no field of their own here.
     */
    @NonNull
    public final LinearLayout conditionsContainer;

    @NonNull
    public final TextInputEditText etAutoOff;

    @NonNull
    public final TextInputEditText etChangeThreshold;

    @NonNull
    public final TextInputEditText etExpression;

    @NonNull
    public final TextInputEditText etRuleCooldown;

    @NonNull
    public final TextInputEditText etRuleName;

    @NonNull
    public final TextInputEditText etThreshold;

    @NonNull
    public final LinearLayout expressionModeLayout;

    @NonNull
    public final LinearLayout multiModeLayout;

    @NonNull
    public final LinearLayout singleModeLayout;

    @NonNull
    public final Spinner spinnerAction;

    @NonNull
    public final Spinner spinnerChangeOperator;

    @NonNull
    public final Spinner spinnerDevice;

    @NonNull
    public final Spinner spinnerLogic;

    @NonNull
    public final Spinner spinnerMode;

    @NonNull
    public final Spinner spinnerOperator;

    @NonNull
    public final Spinner spinnerSensor;

    /**
     * Typed AutoCompleteTextView, not Spinner like the neighbouring fields. Spinner methods such
     * as getSelectedItem do not apply; its content is read through the TextView API, for example
     * getText.
     */
    @NonNull
    public final AutoCompleteTextView spinnerSeverity;

    @NonNull
    public final TextView tvExpressionHint;

    /**
     * Takes the views in the same order bind finds them. Being private, it is reached only once
     * all 21 lookups have returned non-null.
     */
    private DialogAddRuleBinding(@NonNull ScrollView rootView, @NonNull Button btnAddCondition,
            @NonNull LinearLayout changeModeLayout, @NonNull LinearLayout conditionsContainer,
            @NonNull TextInputEditText etAutoOff, @NonNull TextInputEditText etChangeThreshold,
            @NonNull TextInputEditText etExpression, @NonNull TextInputEditText etRuleCooldown,
            @NonNull TextInputEditText etRuleName, @NonNull TextInputEditText etThreshold,
            @NonNull LinearLayout expressionModeLayout, @NonNull LinearLayout multiModeLayout,
            @NonNull LinearLayout singleModeLayout, @NonNull Spinner spinnerAction,
            @NonNull Spinner spinnerChangeOperator, @NonNull Spinner spinnerDevice,
            @NonNull Spinner spinnerLogic, @NonNull Spinner spinnerMode,
            @NonNull Spinner spinnerOperator, @NonNull Spinner spinnerSensor,
            @NonNull AutoCompleteTextView spinnerSeverity, @NonNull TextView tvExpressionHint) {
        this.rootView = rootView;
        this.btnAddCondition = btnAddCondition;
        this.changeModeLayout = changeModeLayout;
        this.conditionsContainer = conditionsContainer;
        this.etAutoOff = etAutoOff;
        this.etChangeThreshold = etChangeThreshold;
        this.etExpression = etExpression;
        this.etRuleCooldown = etRuleCooldown;
        this.etRuleName = etRuleName;
        this.etThreshold = etThreshold;
        this.expressionModeLayout = expressionModeLayout;
        this.multiModeLayout = multiModeLayout;
        this.singleModeLayout = singleModeLayout;
        this.spinnerAction = spinnerAction;
        this.spinnerChangeOperator = spinnerChangeOperator;
        this.spinnerDevice = spinnerDevice;
        this.spinnerLogic = spinnerLogic;
        this.spinnerMode = spinnerMode;
        this.spinnerOperator = spinnerOperator;
        this.spinnerSensor = spinnerSensor;
        this.spinnerSeverity = spinnerSeverity;
        this.tvExpressionHint = tvExpressionHint;
    }

    /**
     * Returns the ScrollView root, the view to hand to whatever hosts this layout. The narrower
     * return type saves callers a cast from View.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAddRuleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout attributes produce no LayoutParams until
        // it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddRuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater size the root for it. Keeping attach false makes
        // inflate return the layout root rather than the parent, which bind requires.
        View root = inflater.inflate(R.layout.dialog_add_rule, parent, false);
        // A true flag requires a non-null parent, or addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAddRuleBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing ID is reported.
        int id;
        // For example, if every lookup from btnAddCondition through etThreshold resolves but
        // expressionModeLayout does not, id is left at R.id.expressionModeLayout when the block
        // exits, and the later lookups are never tried.
        missingId: {
            id = R.id.btnAddCondition;
            // A view with this ID but of another class is not treated as missing. The generic
            // result is cast at this assignment, so a ClassCastException is thrown instead of the
            // NullPointerException below.
            Button btnAddCondition = ViewBindings.findChildViewById(rootView, id);
            if (btnAddCondition == null) {
                break missingId;
            }

            id = R.id.changeModeLayout;
            LinearLayout changeModeLayout = ViewBindings.findChildViewById(rootView, id);
            if (changeModeLayout == null) {
                break missingId;
            }

            id = R.id.conditionsContainer;
            LinearLayout conditionsContainer = ViewBindings.findChildViewById(rootView, id);
            if (conditionsContainer == null) {
                break missingId;
            }

            id = R.id.etAutoOff;
            TextInputEditText etAutoOff = ViewBindings.findChildViewById(rootView, id);
            if (etAutoOff == null) {
                break missingId;
            }

            id = R.id.etChangeThreshold;
            TextInputEditText etChangeThreshold = ViewBindings.findChildViewById(rootView, id);
            if (etChangeThreshold == null) {
                break missingId;
            }

            id = R.id.etExpression;
            TextInputEditText etExpression = ViewBindings.findChildViewById(rootView, id);
            if (etExpression == null) {
                break missingId;
            }

            id = R.id.etRuleCooldown;
            TextInputEditText etRuleCooldown = ViewBindings.findChildViewById(rootView, id);
            if (etRuleCooldown == null) {
                break missingId;
            }

            id = R.id.etRuleName;
            TextInputEditText etRuleName = ViewBindings.findChildViewById(rootView, id);
            if (etRuleName == null) {
                break missingId;
            }

            id = R.id.etThreshold;
            TextInputEditText etThreshold = ViewBindings.findChildViewById(rootView, id);
            if (etThreshold == null) {
                break missingId;
            }

            id = R.id.expressionModeLayout;
            LinearLayout expressionModeLayout = ViewBindings.findChildViewById(rootView, id);
            if (expressionModeLayout == null) {
                break missingId;
            }

            id = R.id.multiModeLayout;
            LinearLayout multiModeLayout = ViewBindings.findChildViewById(rootView, id);
            if (multiModeLayout == null) {
                break missingId;
            }

            id = R.id.singleModeLayout;
            LinearLayout singleModeLayout = ViewBindings.findChildViewById(rootView, id);
            if (singleModeLayout == null) {
                break missingId;
            }

            // The seven Spinner lookups are spread through this sequence in field order, not
            // grouped, so the reported ID depends on where the first gap falls in the whole list.
            id = R.id.spinnerAction;
            Spinner spinnerAction = ViewBindings.findChildViewById(rootView, id);
            if (spinnerAction == null) {
                break missingId;
            }

            id = R.id.spinnerChangeOperator;
            Spinner spinnerChangeOperator = ViewBindings.findChildViewById(rootView, id);
            if (spinnerChangeOperator == null) {
                break missingId;
            }

            id = R.id.spinnerDevice;
            Spinner spinnerDevice = ViewBindings.findChildViewById(rootView, id);
            if (spinnerDevice == null) {
                break missingId;
            }

            id = R.id.spinnerLogic;
            Spinner spinnerLogic = ViewBindings.findChildViewById(rootView, id);
            if (spinnerLogic == null) {
                break missingId;
            }

            id = R.id.spinnerMode;
            Spinner spinnerMode = ViewBindings.findChildViewById(rootView, id);
            if (spinnerMode == null) {
                break missingId;
            }

            id = R.id.spinnerOperator;
            Spinner spinnerOperator = ViewBindings.findChildViewById(rootView, id);
            if (spinnerOperator == null) {
                break missingId;
            }

            id = R.id.spinnerSensor;
            Spinner spinnerSensor = ViewBindings.findChildViewById(rootView, id);
            if (spinnerSensor == null) {
                break missingId;
            }

            id = R.id.spinnerSeverity;
            AutoCompleteTextView spinnerSeverity = ViewBindings.findChildViewById(rootView, id);
            if (spinnerSeverity == null) {
                break missingId;
            }

            id = R.id.tvExpressionHint;
            TextView tvExpressionHint = ViewBindings.findChildViewById(rootView, id);
            if (tvExpressionHint == null) {
                break missingId;
            }

            // All 21 references are passed by position. Several share a type (six
            // TextInputEditText, seven Spinner), so swapping two of them would still compile; the
            // order must match the constructor's parameters.
            return new DialogAddRuleBinding((ScrollView) rootView, btnAddCondition,
                    changeModeLayout, conditionsContainer, etAutoOff, etChangeThreshold,
                    etExpression, etRuleCooldown, etRuleName, etThreshold, expressionModeLayout,
                    multiModeLayout, singleModeLayout, spinnerAction, spinnerChangeOperator,
                    spinnerDevice, spinnerLogic, spinnerMode, spinnerOperator, spinnerSensor,
                    spinnerSeverity, tvExpressionHint);
        }
        // Produces a name of the form package:id/entry, for example one ending in
        // id/tvExpressionHint when only the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing is returned on this path, so bind never yields a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
