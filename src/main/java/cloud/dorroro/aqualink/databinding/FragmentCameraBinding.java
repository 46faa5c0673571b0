/*
 * Holds typed references to the camera screen's widgets: ten MaterialButtons, a snapshot
 * ImageView, a recordings list, a type-filter spinner, a stats text view and the
 * SwipeRefreshLayout root. inflate builds the layout and passes its root to bind. bind finds each
 * child by id in declaration order and exits to a NullPointerException naming the first one
 * absent. The root doubles as the swipeRefresh field, so getRoot and swipeRefresh return the same
 * object.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Always the same instance as swipeRefresh, since bind passes the one root view for both
   * constructor parameters.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnCleanup;

  @NonNull
  public final MaterialButton btnFlashAutoToggle;

  @NonNull
  public final MaterialButton btnFlashOff;

  @NonNull
  public final MaterialButton btnFlashOn;

  @NonNull
  public final MaterialButton btnFlashSnapshot;

  @NonNull
  public final MaterialButton btnGenerateVideo;

  @NonNull
  public final MaterialButton btnOpenCloudStorage;

  @NonNull
  public final MaterialButton btnSnapshot;

  @NonNull
  public final MaterialButton btnStartRecording;

  @NonNull
  public final MaterialButton btnStopRecording;

  @NonNull
  public final ImageView ivSnapshot;

  @NonNull
  public final RecyclerView rvRecordings;

  @NonNull
  public final Spinner spinnerTypeFilter;

  /**
   * Not found by a child lookup but taken from the root itself, so it can never be the view
   * reported as missing.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvRecordingStats;

  /**
   * Private; bind is the sole caller and passes rootView twice, once as the root and once as
   * swipeRefresh.
   */
  private FragmentCameraBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnCleanup, @NonNull MaterialButton btnFlashAutoToggle,
      @NonNull MaterialButton btnFlashOff, @NonNull MaterialButton btnFlashOn,
      @NonNull MaterialButton btnFlashSnapshot, @NonNull MaterialButton btnGenerateVideo,
      @NonNull MaterialButton btnOpenCloudStorage, @NonNull MaterialButton btnSnapshot,
      @NonNull MaterialButton btnStartRecording, @NonNull MaterialButton btnStopRecording,
      @NonNull ImageView ivSnapshot, @NonNull RecyclerView rvRecordings,
      @NonNull Spinner spinnerTypeFilter, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvRecordingStats) {
    this.rootView = rootView;
    this.btnCleanup = btnCleanup;
    this.btnFlashAutoToggle = btnFlashAutoToggle;
    this.btnFlashOff = btnFlashOff;
    this.btnFlashOn = btnFlashOn;
    this.btnFlashSnapshot = btnFlashSnapshot;
    this.btnGenerateVideo = btnGenerateVideo;
    this.btnOpenCloudStorage = btnOpenCloudStorage;
    this.btnSnapshot = btnSnapshot;
    this.btnStartRecording = btnStartRecording;
    this.btnStopRecording = btnStopRecording;
    this.ivSnapshot = ivSnapshot;
    this.rvRecordings = rvRecordings;
    this.spinnerTypeFilter = spinnerTypeFilter;
    this.swipeRefresh = swipeRefresh;
    this.tvRecordingStats = tvRecordingStats;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached instance with no parent, leaving the caller to add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. The view joins the parent through
    // addView below, which throws NullPointerException if attachToParent is true but parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Checks proceed top to bottom through the ids below. With btnFlashOn and ivSnapshot both
      // missing, only btnFlashOn is reported, since the block is left at its check and ivSnapshot
      // is never searched.
      id = R.id.btnCleanup;
      MaterialButton btnCleanup = ViewBindings.findChildViewById(rootView, id);
      if (btnCleanup == null) {
        break missingId;
      }

      id = R.id.btnFlashAutoToggle;
      MaterialButton btnFlashAutoToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashAutoToggle == null) {
        break missingId;
      }

      id = R.id.btnFlashOff;
      MaterialButton btnFlashOff = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashOff == null) {
        break missingId;
      }

      id = R.id.btnFlashOn;
      MaterialButton btnFlashOn = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashOn == null) {
        break missingId;
      }

      id = R.id.btnFlashSnapshot;
      MaterialButton btnFlashSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashSnapshot == null) {
        break missingId;
      }

      id = R.id.btnGenerateVideo;
      MaterialButton btnGenerateVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateVideo == null) {
        break missingId;
      }

      id = R.id.btnOpenCloudStorage;
      MaterialButton btnOpenCloudStorage = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCloudStorage == null) {
        break missingId;
      }

      id = R.id.btnSnapshot;
      MaterialButton btnSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (btnSnapshot == null) {
        break missingId;
      }

      id = R.id.btnStartRecording;
      MaterialButton btnStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecording == null) {
        break missingId;
      }

      id = R.id.btnStopRecording;
      MaterialButton btnStopRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnStopRecording == null) {
        break missingId;
      }

      id = R.id.ivSnapshot;
      ImageView ivSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (ivSnapshot == null) {
        break missingId;
      }

      id = R.id.rvRecordings;
      RecyclerView rvRecordings = ViewBindings.findChildViewById(rootView, id);
      if (rvRecordings == null) {
        break missingId;
      }

      id = R.id.spinnerTypeFilter;
      Spinner spinnerTypeFilter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTypeFilter == null) {
        break missingId;
      }

      // The root is the swipe container, so it is taken by cast instead of being searched for
      // among its children. If the root has another type, this throws ClassCastException, not the
      // missing-view exception.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Checked after the cast, so a layout whose root is not a SwipeRefreshLayout fails before
      // the stats view is ever looked up.
      id = R.id.tvRecordingStats;
      TextView tvRecordingStats = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingStats == null) {
        break missingId;
      }

      // This cast repeats the one above; a root of the wrong type would already have thrown at
      // that earlier line.
      return new FragmentCameraBinding((SwipeRefreshLayout) rootView, btnCleanup,
          btnFlashAutoToggle, btnFlashOff, btnFlashOn, btnFlashSnapshot, btnGenerateVideo, btnOpenCloudStorage,
          btnSnapshot, btnStartRecording, btnStopRecording, ivSnapshot, rvRecordings, spinnerTypeFilter,
          swipeRefresh, tvRecordingStats);
    }
    // Only reached through a break, so id still holds the failed lookup's id. getResourceName
    // turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
