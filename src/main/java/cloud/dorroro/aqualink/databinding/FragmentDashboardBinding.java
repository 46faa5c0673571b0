/*
 * Wraps the dashboard layout: a SwipeRefreshLayout root, a board-status row with container, dot
 * and text, a trend LineChart, three RecyclerViews for alerts, devices and sensors, and an offline
 * banner. inflate produces the tree, and bind resolves each child by id in field order. bind
 * either returns the holder or throws with the first missing id's name. The root is stored twice,
 * as rootView and as swipeRefresh.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.github.mikephil.charting.charts.LineChart;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout boardStatusContainer;

  /**
   * Declared as a plain View, so a view of any type carrying this id satisfies the lookup.
   */
  @NonNull
  public final View boardStatusDot;

  @NonNull
  public final TextView boardStatusText;

  @NonNull
  public final LineChart chartTrend;

  @NonNull
  public final RecyclerView rvAlerts;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final RecyclerView rvSensors;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvOfflineBanner;

  private FragmentDashboardBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout boardStatusContainer, @NonNull View boardStatusDot,
      @NonNull TextView boardStatusText, @NonNull LineChart chartTrend,
      @NonNull RecyclerView rvAlerts, @NonNull RecyclerView rvDevices,
      @NonNull RecyclerView rvSensors, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvOfflineBanner) {
    this.rootView = rootView;
    this.boardStatusContainer = boardStatusContainer;
    this.boardStatusDot = boardStatusDot;
    this.boardStatusText = boardStatusText;
    this.chartTrend = chartTrend;
    this.rvAlerts = rvAlerts;
    this.rvDevices = rvDevices;
    this.rvSensors = rvSensors;
    this.swipeRefresh = swipeRefresh;
    this.tvOfflineBanner = tvOfflineBanner;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the caller is responsible for adding getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and attach false, the parent shapes layout params only. attachToParent
    // true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups follow field order; if both boardStatusDot and tvOfflineBanner are absent, the
      // message names boardStatusDot.
      id = R.id.boardStatusContainer;
      LinearLayout boardStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (boardStatusContainer == null) {
        break missingId;
      }

      id = R.id.boardStatusDot;
      View boardStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (boardStatusDot == null) {
        break missingId;
      }

      id = R.id.boardStatusText;
      TextView boardStatusText = ViewBindings.findChildViewById(rootView, id);
      if (boardStatusText == null) {
        break missingId;
      }

      id = R.id.chartTrend;
      // The generic lookup's result is cast to LineChart on assignment, so a different view type
      // under this id throws ClassCastException instead of the missing-view exception.
      LineChart chartTrend = ViewBindings.findChildViewById(rootView, id);
      if (chartTrend == null) {
        break missingId;
      }

      id = R.id.rvAlerts;
      RecyclerView rvAlerts = ViewBindings.findChildViewById(rootView, id);
      if (rvAlerts == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.rvSensors;
      RecyclerView rvSensors = ViewBindings.findChildViewById(rootView, id);
      if (rvSensors == null) {
        break missingId;
      }

      // The root is the refresh container itself, so it is cast rather than looked up and shares
      // identity with rootView.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Checked after the cast, so a root that is not a SwipeRefreshLayout fails before the banner
      // is looked up.
      id = R.id.tvOfflineBanner;
      TextView tvOfflineBanner = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineBanner == null) {
        break missingId;
      }

      return new FragmentDashboardBinding((SwipeRefreshLayout) rootView, boardStatusContainer,
          boardStatusDot, boardStatusText, chartTrend, rvAlerts, rvDevices, rvSensors, swipeRefresh,
          tvOfflineBanner);
    }
    // id still holds the failed lookup's id here, because each break happens right after that id
    // is assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
