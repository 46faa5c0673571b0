/*
 * Holds typed references to every view of the sensors screen layout, so callers reach them through
 * fields instead of repeated lookups. Both inflate overloads build the view tree from the layout
 * resource and pass its root to bind. bind finds each required child by ID, stops at the first one
 * that is absent, and hands the found views to the private constructor. The root must be a
 * SwipeRefreshLayout, and swipeRefresh points at that same root object rather than at a child
 * view.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;

public final class FragmentSensorsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnAddData;

  @NonNull
  public final MaterialButton btnEndDate;

  @NonNull
  public final MaterialButton btnExportCsv;

  @NonNull
  public final MaterialButton btnSaveChart;

  @NonNull
  public final MaterialButton btnStartDate;

  @NonNull
  public final LineChart chartTrend;

  @NonNull
  public final RecyclerView rvSensorData;

  @NonNull
  public final Spinner spinnerSensorType;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so instances come only from bind, which has already rejected any null view before
   * calling here.
   */
  private FragmentSensorsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnAddData, @NonNull MaterialButton btnEndDate,
      @NonNull MaterialButton btnExportCsv, @NonNull MaterialButton btnSaveChart,
      @NonNull MaterialButton btnStartDate, @NonNull LineChart chartTrend,
      @NonNull RecyclerView rvSensorData, @NonNull Spinner spinnerSensorType,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.btnAddData = btnAddData;
    this.btnEndDate = btnEndDate;
    this.btnExportCsv = btnExportCsv;
    this.btnSaveChart = btnSaveChart;
    this.btnStartDate = btnStartDate;
    this.chartTrend = chartTrend;
    this.rvSensorData = rvSensorData;
    this.spinnerSensorType = spinnerSensorType;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSensorsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached to
    // nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSensorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only shapes the root's
    // layout params and the returned view is the layout's own root. If attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_sensors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSensorsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that was not found, and the
    // error message reports that ID.
    int id;
    // A failed lookup breaks out of this block to the throw below. Lookups run in the listed
    // order, so only the first missing view is reported.
    missingId: {
      id = R.id.btnAddData;
      MaterialButton btnAddData = ViewBindings.findChildViewById(rootView, id);
      if (btnAddData == null) {
        break missingId;
      }

      id = R.id.btnEndDate;
      MaterialButton btnEndDate = ViewBindings.findChildViewById(rootView, id);
      if (btnEndDate == null) {
        break missingId;
      }

      id = R.id.btnExportCsv;
      MaterialButton btnExportCsv = ViewBindings.findChildViewById(rootView, id);
      if (btnExportCsv == null) {
        break missingId;
      }

      id = R.id.btnSaveChart;
      MaterialButton btnSaveChart = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveChart == null) {
        break missingId;
      }

      id = R.id.btnStartDate;
      MaterialButton btnStartDate = ViewBindings.findChildViewById(rootView, id);
      if (btnStartDate == null) {
        break missingId;
      }

      id = R.id.chartTrend;
      LineChart chartTrend = ViewBindings.findChildViewById(rootView, id);
      if (chartTrend == null) {
        break missingId;
      }

      id = R.id.rvSensorData;
      RecyclerView rvSensorData = ViewBindings.findChildViewById(rootView, id);
      if (rvSensorData == null) {
        break missingId;
      }

      id = R.id.spinnerSensorType;
      Spinner spinnerSensorType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSensorType == null) {
        break missingId;
      }

      // No lookup is done here because the root itself is the refresh layout. A root of any other
      // type fails with ClassCastException at this cast.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentSensorsBinding((SwipeRefreshLayout) rootView, btnAddData, btnEndDate,
          btnExportCsv, btnSaveChart, btnStartDate, chartTrend, rvSensorData, spinnerSensorType,
          swipeRefresh);
    }
    // Example: if the layout had no chartTrend, the five button lookups pass, id becomes
    // R.id.chartTrend, that lookup returns null, and the message ends with the package:type/entry
    // name, such as cloud.dorroro.aqualink:id/chartTrend.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
