/*
 * Gives typed access to the four child views of an alert list item whose root is a
 * MaterialCardView. inflate builds the item from its layout resource and passes the root to bind.
 * bind finds each child by ID, throws naming the first one absent, and then builds the binding
 * through the private constructor.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.card.MaterialCardView;

public final class ItemAlertBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvAlertMessage;

  @NonNull
  public final TextView tvAlertTime;

  @NonNull
  public final TextView tvAlertType;

  /**
   * Typed as plain View, so any kind of view placed at this ID satisfies the lookup.
   */
  @NonNull
  public final View viewSeverity;

  private ItemAlertBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvAlertMessage,
      @NonNull TextView tvAlertTime, @NonNull TextView tvAlertType, @NonNull View viewSeverity) {
    this.rootView = rootView;
    this.tvAlertMessage = tvAlertMessage;
    this.tvAlertTime = tvAlertTime;
    this.tvAlertType = tvAlertType;
    this.viewSeverity = viewSeverity;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the item's root is returned. parent still supplies layout params,
    // and it is added only if attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlertBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the throw can name the view that was not found.
    int id;
    // A null lookup breaks to the throw below; the checks run message, time, type, then severity,
    // and only the first failure is reported.
    missingId: {
      id = R.id.tvAlertMessage;
      TextView tvAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertMessage == null) {
        break missingId;
      }

      id = R.id.tvAlertTime;
      TextView tvAlertTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertTime == null) {
        break missingId;
      }

      id = R.id.tvAlertType;
      TextView tvAlertType = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertType == null) {
        break missingId;
      }

      id = R.id.viewSeverity;
      View viewSeverity = ViewBindings.findChildViewById(rootView, id);
      if (viewSeverity == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout root is not a
      // MaterialCardView.
      return new ItemAlertBinding((MaterialCardView) rootView, tvAlertMessage, tvAlertTime,
          tvAlertType, viewSeverity);
    }
    // Example: with tvAlertTime absent, id is R.id.tvAlertTime at the break and the message ends
    // with cloud.dorroro.aqualink:id/tvAlertTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
