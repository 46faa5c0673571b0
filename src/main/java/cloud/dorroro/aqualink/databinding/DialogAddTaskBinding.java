/*
 * Inflates the dialog_add_task layout under a LinearLayout root and binds 14 descendants: three
 * Chips, a ChipGroup, three TextInputEditTexts, a TextInputLayout, a LinearLayout, four Spinners
 * and a TextView. Either inflate overload finishes in bind. bind resolves each ID in declaration
 * order and either builds the instance through the private constructor or throws with the first
 * unresolved ID. The class keeps only these references and sets no listeners or visibility, so
 * anything that ties the chips to the cron or interval inputs lives in the code that uses it.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogAddTaskBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Chip chipCron;

    @NonNull
    public final ChipGroup chipGroupTrigger;

    @NonNull
    public final Chip chipInterval;

    @NonNull
    public final Chip chipPreset;

    @NonNull
    public final TextInputEditText etCron;

    @NonNull
    public final TextInputEditText etIntervalValue;

    @NonNull
    public final TextInputEditText etTaskName;

    /**
     * Typed as TextInputLayout, which carries setError and setHint. Typed text is held by the
     * TextInputEditText fields such as etCron.
     */
    @NonNull
    public final TextInputLayout layoutCron;

    /**
     * A plain LinearLayout, unlike layoutCron, so it has no error or hint API of its own.
     */
    @NonNull
    public final LinearLayout layoutInterval;

    @NonNull
    public final Spinner spinnerAction;

    @NonNull
    public final Spinner spinnerDevice;

    @NonNull
    public final Spinner spinnerIntervalUnit;

    @NonNull
    public final Spinner spinnerPreset;

    @NonNull
    public final TextView tvPreview;

    /**
     * Parameters follow the order of the field declarations, and bind passes its locals in the
     * same order. Three parameters share the type Chip and four share Spinner, so a swap among
     * them would still compile.
     */
    private DialogAddTaskBinding(@NonNull LinearLayout rootView, @NonNull Chip chipCron,
            @NonNull ChipGroup chipGroupTrigger, @NonNull Chip chipInterval,
            @NonNull Chip chipPreset, @NonNull TextInputEditText etCron,
            @NonNull TextInputEditText etIntervalValue, @NonNull TextInputEditText etTaskName,
            @NonNull TextInputLayout layoutCron, @NonNull LinearLayout layoutInterval,
            @NonNull Spinner spinnerAction, @NonNull Spinner spinnerDevice,
            @NonNull Spinner spinnerIntervalUnit, @NonNull Spinner spinnerPreset,
            @NonNull TextView tvPreview) {
        this.rootView = rootView;
        this.chipCron = chipCron;
        this.chipGroupTrigger = chipGroupTrigger;
        this.chipInterval = chipInterval;
        this.chipPreset = chipPreset;
        this.etCron = etCron;
        this.etIntervalValue = etIntervalValue;
        this.etTaskName = etTaskName;
        this.layoutCron = layoutCron;
        this.layoutInterval = layoutInterval;
        this.spinnerAction = spinnerAction;
        this.spinnerDevice = spinnerDevice;
        this.spinnerIntervalUnit = spinnerIntervalUnit;
        this.spinnerPreset = spinnerPreset;
        this.tvPreview = tvPreview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached, with no parent to supply LayoutParams for the root.
     */
    @NonNull
    public static DialogAddTaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddTaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so that inflate returns the layout root, not the parent. The optional
        // parent is used only to build the root's LayoutParams.
        View root = inflater.inflate(R.layout.dialog_add_task, parent, false);
        // Requires a non-null parent when the flag is true, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAddTaskBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing ID is reported.
        int id;
        // For example, if chipCron, chipGroupTrigger and chipInterval are found but chipPreset is
        // not, id stays R.id.chipPreset when the block exits, and that is the ID reported.
        missingId: {
            id = R.id.chipCron;
            // A view with this ID but a different class fails the cast at this assignment with a
            // ClassCastException rather than taking the missing-ID path.
            Chip chipCron = ViewBindings.findChildViewById(rootView, id);
            if (chipCron == null) {
                break missingId;
            }

            id = R.id.chipGroupTrigger;
            ChipGroup chipGroupTrigger = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupTrigger == null) {
                break missingId;
            }

            id = R.id.chipInterval;
            Chip chipInterval = ViewBindings.findChildViewById(rootView, id);
            if (chipInterval == null) {
                break missingId;
            }

            id = R.id.chipPreset;
            Chip chipPreset = ViewBindings.findChildViewById(rootView, id);
            if (chipPreset == null) {
                break missingId;
            }

            id = R.id.etCron;
            TextInputEditText etCron = ViewBindings.findChildViewById(rootView, id);
            if (etCron == null) {
                break missingId;
            }

            id = R.id.etIntervalValue;
            TextInputEditText etIntervalValue = ViewBindings.findChildViewById(rootView, id);
            if (etIntervalValue == null) {
                break missingId;
            }

            id = R.id.etTaskName;
            TextInputEditText etTaskName = ViewBindings.findChildViewById(rootView, id);
            if (etTaskName == null) {
                break missingId;
            }

            id = R.id.layoutCron;
            TextInputLayout layoutCron = ViewBindings.findChildViewById(rootView, id);
            if (layoutCron == null) {
                break missingId;
            }

            id = R.id.layoutInterval;
            LinearLayout layoutInterval = ViewBindings.findChildViewById(rootView, id);
            if (layoutInterval == null) {
                break missingId;
            }

            id = R.id.spinnerAction;
            Spinner spinnerAction = ViewBindings.findChildViewById(rootView, id);
            if (spinnerAction == null) {
                break missingId;
            }

            id = R.id.spinnerDevice;
            Spinner spinnerDevice = ViewBindings.findChildViewById(rootView, id);
            if (spinnerDevice == null) {
                break missingId;
            }

            id = R.id.spinnerIntervalUnit;
            Spinner spinnerIntervalUnit = ViewBindings.findChildViewById(rootView, id);
            if (spinnerIntervalUnit == null) {
                break missingId;
            }

            id = R.id.spinnerPreset;
            Spinner spinnerPreset = ViewBindings.findChildViewById(rootView, id);
            if (spinnerPreset == null) {
                break missingId;
            }

            id = R.id.tvPreview;
            TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
            if (tvPreview == null) {
                break missingId;
            }

            // The cast requires the view given to bind to be a LinearLayout, or a
            // ClassCastException is thrown after all 14 lookups have passed.
            return new DialogAddTaskBinding((LinearLayout) rootView, chipCron, chipGroupTrigger,
                    chipInterval, chipPreset, etCron, etIntervalValue, etTaskName, layoutCron,
                    layoutInterval, spinnerAction, spinnerDevice, spinnerIntervalUnit,
                    spinnerPreset, tvPreview);
        }
        // Converts the tracked ID into a name of the form package:id/entry for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
