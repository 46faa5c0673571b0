/*
 * Gives typed access to the six child views of an alert rule list item: a delete image, an active
 * switch and four text labels, all inside a MaterialCardView root. inflate builds the item from
 * its layout resource, and bind resolves each child by ID in a fixed order. bind throws on the
 * first child that is missing, so every field of a returned binding is non-null. Only bind calls
 * the private constructor.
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

public final class ItemAlertRuleBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Bound as an ImageView despite its name, so any click handling set on it is the plain View
   * listener of an image.
   */
  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final MaterialSwitch switchActive;

  @NonNull
  public final TextView tvRuleCondition;

  @NonNull
  public final TextView tvRuleCooldown;

  @NonNull
  public final TextView tvRuleName;

  @NonNull
  public final TextView tvRuleSeverity;

  /**
   * Private; bind is the only caller, after it has checked each view for null.
   */
  private ItemAlertRuleBinding(@NonNull MaterialCardView rootView, @NonNull ImageView btnDelete,
      @NonNull MaterialSwitch switchActive, @NonNull TextView tvRuleCondition,
      @NonNull TextView tvRuleCooldown, @NonNull TextView tvRuleName,
      @NonNull TextView tvRuleSeverity) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.switchActive = switchActive;
    this.tvRuleCondition = tvRuleCondition;
    this.tvRuleCooldown = tvRuleCooldown;
    this.tvRuleName = tvRuleName;
    this.tvRuleSeverity = tvRuleSeverity;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlertRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlertRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind always gets the card root; attaching happens separately
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_alert_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlertRuleBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that it names the missing view after a break.
    int id;
    // Any null lookup leaves this block for the throw; the order is delete, switch, condition,
    // cooldown, name, severity.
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

      id = R.id.tvRuleCondition;
      TextView tvRuleCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleCondition == null) {
        break missingId;
      }

      id = R.id.tvRuleCooldown;
      TextView tvRuleCooldown = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleCooldown == null) {
        break missingId;
      }

      id = R.id.tvRuleName;
      TextView tvRuleName = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleName == null) {
        break missingId;
      }

      id = R.id.tvRuleSeverity;
      TextView tvRuleSeverity = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleSeverity == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView throws ClassCastException here, even after every
      // child has been found.
      return new ItemAlertRuleBinding((MaterialCardView) rootView, btnDelete, switchActive,
          tvRuleCondition, tvRuleCooldown, tvRuleName, tvRuleSeverity);
    }
    // Example: if switchActive is missing, the btnDelete lookup passes, id is R.id.switchActive at
    // the break, and the message ends with cloud.dorroro.aqualink:id/switchActive.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
