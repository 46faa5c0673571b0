/*
 * Exposes the controls screen's widgets as non-null fields: six MaterialButtons, four
 * RecyclerViews and the SwipeRefreshLayout that is also the layout root. Both inflate overloads
 * end in bind, which resolves the ten children by id in field order. A missing child makes bind
 * throw a NullPointerException naming the first absent one. swipeRefresh and the value from
 * getRoot are the same instance.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentControlsBinding implements ViewBinding {
  /**
   * Holds the same view as swipeRefresh because bind passes the root for both parameters.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnAddAlertRule;

  @NonNull
  public final MaterialButton btnAddRule;

  @NonNull
  public final MaterialButton btnAddTask;

  @NonNull
  public final MaterialButton btnAllOff;

  @NonNull
  public final MaterialButton btnAllOn;

  @NonNull
  public final MaterialButton btnFeeder;

  @NonNull
  public final RecyclerView rvAlertRules;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final RecyclerView rvRules;

  @NonNull
  public final RecyclerView rvTasks;

  /**
   * Taken from the root by cast, not by id lookup, so bind never reports it as missing.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Only bind calls this, after every lookup has returned a view, which is what backs the NonNull
   * marks on the fields.
   */
  private FragmentControlsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnAddAlertRule, @NonNull MaterialButton btnAddRule,
      @NonNull MaterialButton btnAddTask, @NonNull MaterialButton btnAllOff,
      @NonNull MaterialButton btnAllOn, @NonNull MaterialButton btnFeeder,
      @NonNull RecyclerView rvAlertRules, @NonNull RecyclerView rvDevices,
      @NonNull RecyclerView rvRules, @NonNull RecyclerView rvTasks,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.btnAddAlertRule = btnAddAlertRule;
    this.btnAddRule = btnAddRule;
    this.btnAddTask = btnAddTask;
    this.btnAllOff = btnAllOff;
    this.btnAllOn = btnAllOn;
    this.btnFeeder = btnFeeder;
    this.rvAlertRules = rvAlertRules;
    this.rvDevices = rvDevices;
    this.rvRules = rvRules;
    this.rvTasks = rvTasks;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the result is detached, and its root has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView means a caller passing attachToParent
    // true must also pass a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControlsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookup order matters only for the error. With btnAllOn and rvTasks both missing, the
      // exception names btnAllOn, and rvTasks is never searched.
      id = R.id.btnAddAlertRule;
      MaterialButton btnAddAlertRule = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAlertRule == null) {
        break missingId;
      }

      id = R.id.btnAddRule;
      MaterialButton btnAddRule = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRule == null) {
        break missingId;
      }

      id = R.id.btnAddTask;
      MaterialButton btnAddTask = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTask == null) {
        break missingId;
      }

      id = R.id.btnAllOff;
      MaterialButton btnAllOff = ViewBindings.findChildViewById(rootView, id);
      if (btnAllOff == null) {
        break missingId;
      }

      id = R.id.btnAllOn;
      MaterialButton btnAllOn = ViewBindings.findChildViewById(rootView, id);
      if (btnAllOn == null) {
        break missingId;
      }

      id = R.id.btnFeeder;
      MaterialButton btnFeeder = ViewBindings.findChildViewById(rootView, id);
      if (btnFeeder == null) {
        break missingId;
      }

      id = R.id.rvAlertRules;
      RecyclerView rvAlertRules = ViewBindings.findChildViewById(rootView, id);
      if (rvAlertRules == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.rvRules;
      RecyclerView rvRules = ViewBindings.findChildViewById(rootView, id);
      if (rvRules == null) {
        break missingId;
      }

      id = R.id.rvTasks;
      RecyclerView rvTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvTasks == null) {
        break missingId;
      }

      // Placed after the last lookup; if the root is not a SwipeRefreshLayout, this throws
      // ClassCastException rather than the missing-view exception.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentControlsBinding((SwipeRefreshLayout) rootView, btnAddAlertRule, btnAddRule,
          btnAddTask, btnAllOff, btnAllOn, btnFeeder, rvAlertRules, rvDevices, rvRules, rvTasks, swipeRefresh);
    }
    // Reached only through a break, so id holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
