/*
 * Holds typed references to the views of the item_task layout, each looked up once by id, so a
 * list row can reach its delete button, active switch and four text views directly. inflate builds
 * the layout and hands its root to bind. bind finds each required child and, if any child is
 * absent, throws with that view's resource name.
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

/**
 * Binding for R.layout.item_task, rooted at a MaterialCardView.
 */
public final class ItemTaskBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final MaterialSwitch switchActive;

  @NonNull
  public final TextView tvTaskCron;

  @NonNull
  public final TextView tvTaskDevice;

  @NonNull
  public final TextView tvTaskLastRun;

  @NonNull
  public final TextView tvTaskName;

  private ItemTaskBinding(@NonNull MaterialCardView rootView, @NonNull ImageView btnDelete,
      @NonNull MaterialSwitch switchActive, @NonNull TextView tvTaskCron,
      @NonNull TextView tvTaskDevice, @NonNull TextView tvTaskLastRun,
      @NonNull TextView tvTaskName) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.switchActive = switchActive;
    this.tvTaskCron = tvTaskCron;
    this.tvTaskDevice = tvTaskDevice;
    this.tvTaskLastRun = tvTaskLastRun;
    this.tvTaskName = tvTaskName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params of the XML root are not applied until something adds the
    // view to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and added by hand below. This way the inflater returns the
    // layout's own root and not the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.item_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTaskBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. Breaking out of this labelled block therefore leaves id naming
    // the first view that was not found.
    missingId: {
      id = R.id.btnDelete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.switchActive;
      MaterialSwitch switchActive = ViewBindings.findChildViewById(rootView, id);
      if (switchActive == null) {
        break missingId;
      }

      id = R.id.tvTaskCron;
      TextView tvTaskCron = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskCron == null) {
        break missingId;
      }

      id = R.id.tvTaskDevice;
      TextView tvTaskDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDevice == null) {
        break missingId;
      }

      id = R.id.tvTaskLastRun;
      TextView tvTaskLastRun = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskLastRun == null) {
        break missingId;
      }

      id = R.id.tvTaskName;
      TextView tvTaskName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a MaterialCardView; any other root throws
      // ClassCastException here.
      return new ItemTaskBinding((MaterialCardView) rootView, btnDelete, switchActive, tvTaskCron,
          tvTaskDevice, tvTaskLastRun, tvTaskName);
    }
    // getResourceName gives the package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
