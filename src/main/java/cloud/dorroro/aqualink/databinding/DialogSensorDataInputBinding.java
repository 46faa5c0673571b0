/*
 * Inflates or wraps the sensor-data input dialog layout and exposes its value field and sensor
 * spinner as typed, non-null fields. Both inflate overloads funnel into bind, which looks up each
 * required child by id. bind builds the holder only when both children are found; otherwise it
 * throws with the missing id's resource name.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogSensorDataInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etValue;

  @NonNull
  public final Spinner spinnerSensor;

  /**
   * Private, so bind is the only way to get an instance, and bind calls this only once both
   * children exist.
   */
  private DialogSensorDataInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etValue, @NonNull Spinner spinnerSensor) {
    this.rootView = rootView;
    this.etValue = etValue;
    this.spinnerSensor = spinnerSensor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is never
   * attached.
   */
  @NonNull
  public static DialogSensorDataInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSensorDataInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent, when given, supply layout params while attachment is left to
    // the explicit addView below. attachToParent true with a null parent fails at that addView
    // with NullPointerException.
    View root = inflater.inflate(R.layout.dialog_sensor_data_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSensorDataInputBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.etValue;
      TextInputEditText etValue = ViewBindings.findChildViewById(rootView, id);
      if (etValue == null) {
        break missingId;
      }

      id = R.id.spinnerSensor;
      Spinner spinnerSensor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSensor == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException even after
      // both children were found.
      return new DialogSensorDataInputBinding((LinearLayout) rootView, etValue, spinnerSensor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
