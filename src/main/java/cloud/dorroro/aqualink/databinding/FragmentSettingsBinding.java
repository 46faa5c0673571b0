/*
 * Holds typed references to the settings screen's 26 child views and to its NestedScrollView root,
 * so callers read and write the fields, switches and labels directly. inflate builds the tree from
 * the layout resource and passes the root to bind. bind looks up each child by ID in a fixed order
 * and throws on the first one missing, so an instance exists only when all of them are present.
 * The constructor then stores the views exactly as bind passes them. The root itself is only cast,
 * never looked up, and is reached through getRoot rather than a public field.
 */
package cloud.dorroro.aqualink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.dorroro.aqualink.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnChangePassword;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnSaveAi;

  @NonNull
  public final MaterialButton btnSaveEmail;

  @NonNull
  public final MaterialButton btnSaveSystem;

  @NonNull
  public final MaterialButton btnSaveWebdav;

  @NonNull
  public final TextInputEditText etApiKey;

  @NonNull
  public final TextInputEditText etApiUrl;

  @NonNull
  public final TextInputEditText etBackupInterval;

  @NonNull
  public final TextInputEditText etDataRetention;

  @NonNull
  public final TextInputEditText etHeartbeatTimeout;

  @NonNull
  public final TextInputEditText etRecordingRetention;

  @NonNull
  public final TextInputEditText etSenderEmail;

  @NonNull
  public final TextInputEditText etSmtpPassword;

  @NonNull
  public final TextInputEditText etSmtpPort;

  @NonNull
  public final TextInputEditText etSmtpServer;

  @NonNull
  public final TextInputEditText etSmtpUser;

  @NonNull
  public final TextInputEditText etWebdavPassword;

  @NonNull
  public final TextInputEditText etWebdavUrl;

  @NonNull
  public final TextInputEditText etWebdavUsername;

  @NonNull
  public final Spinner spinnerModel;

  @NonNull
  public final MaterialSwitch switchAutoBackup;

  @NonNull
  public final MaterialSwitch switchTls;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvUsername;

  /**
   * Fourteen parameters share the TextInputEditText type, so the compiler cannot catch two of them
   * passed in swapped order. Each argument must line up with the parameter of the same name, or a
   * field would point at the wrong input box.
   */
  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnChangePassword, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnSaveAi, @NonNull MaterialButton btnSaveEmail,
      @NonNull MaterialButton btnSaveSystem, @NonNull MaterialButton btnSaveWebdav,
      @NonNull TextInputEditText etApiKey, @NonNull TextInputEditText etApiUrl,
      @NonNull TextInputEditText etBackupInterval, @NonNull TextInputEditText etDataRetention,
      @NonNull TextInputEditText etHeartbeatTimeout,
      @NonNull TextInputEditText etRecordingRetention, @NonNull TextInputEditText etSenderEmail,
      @NonNull TextInputEditText etSmtpPassword, @NonNull TextInputEditText etSmtpPort,
      @NonNull TextInputEditText etSmtpServer, @NonNull TextInputEditText etSmtpUser,
      @NonNull TextInputEditText etWebdavPassword, @NonNull TextInputEditText etWebdavUrl,
      @NonNull TextInputEditText etWebdavUsername, @NonNull Spinner spinnerModel,
      @NonNull MaterialSwitch switchAutoBackup, @NonNull MaterialSwitch switchTls,
      @NonNull TextView tvEmail, @NonNull TextView tvRole, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.btnLogout = btnLogout;
    this.btnSaveAi = btnSaveAi;
    this.btnSaveEmail = btnSaveEmail;
    this.btnSaveSystem = btnSaveSystem;
    this.btnSaveWebdav = btnSaveWebdav;
    this.etApiKey = etApiKey;
    this.etApiUrl = etApiUrl;
    this.etBackupInterval = etBackupInterval;
    this.etDataRetention = etDataRetention;
    this.etHeartbeatTimeout = etHeartbeatTimeout;
    this.etRecordingRetention = etRecordingRetention;
    this.etSenderEmail = etSenderEmail;
    this.etSmtpPassword = etSmtpPassword;
    this.etSmtpPort = etSmtpPort;
    this.etSmtpServer = etSmtpServer;
    this.etSmtpUser = etSmtpUser;
    this.etWebdavPassword = etWebdavPassword;
    this.etWebdavUrl = etWebdavUrl;
    this.etWebdavUsername = etWebdavUsername;
    this.spinnerModel = spinnerModel;
    this.switchAutoBackup = switchAutoBackup;
    this.switchTls = switchTls;
    this.tvEmail = tvEmail;
    this.tvRole = tvRole;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the scroll container that was cast in bind, not a child view.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is always the layout's root; attaching is
    // done by hand below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup so that, after a break, it names the view that was missing.
    int id;
    // Every lookup that returns null jumps out of this block to the throw. Reaching the return
    // therefore proves all 26 views were found.
    missingId: {
      // IDs are checked in alphabetical order, which decides which ID is reported when several are
      // missing. For example, if both btnLogout and tvRole are absent, only btnLogout appears in
      // the message.
      id = R.id.btnChangePassword;
      MaterialButton btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnSaveAi;
      MaterialButton btnSaveAi = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAi == null) {
        break missingId;
      }

      id = R.id.btnSaveEmail;
      MaterialButton btnSaveEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveEmail == null) {
        break missingId;
      }

      id = R.id.btnSaveSystem;
      MaterialButton btnSaveSystem = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSystem == null) {
        break missingId;
      }

      id = R.id.btnSaveWebdav;
      MaterialButton btnSaveWebdav = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveWebdav == null) {
        break missingId;
      }

      id = R.id.etApiKey;
      TextInputEditText etApiKey = ViewBindings.findChildViewById(rootView, id);
      if (etApiKey == null) {
        break missingId;
      }

      id = R.id.etApiUrl;
      TextInputEditText etApiUrl = ViewBindings.findChildViewById(rootView, id);
      if (etApiUrl == null) {
        break missingId;
      }

      id = R.id.etBackupInterval;
      TextInputEditText etBackupInterval = ViewBindings.findChildViewById(rootView, id);
      if (etBackupInterval == null) {
        break missingId;
      }

      id = R.id.etDataRetention;
      TextInputEditText etDataRetention = ViewBindings.findChildViewById(rootView, id);
      if (etDataRetention == null) {
        break missingId;
      }

      id = R.id.etHeartbeatTimeout;
      TextInputEditText etHeartbeatTimeout = ViewBindings.findChildViewById(rootView, id);
      if (etHeartbeatTimeout == null) {
        break missingId;
      }

      id = R.id.etRecordingRetention;
      TextInputEditText etRecordingRetention = ViewBindings.findChildViewById(rootView, id);
      if (etRecordingRetention == null) {
        break missingId;
      }

      id = R.id.etSenderEmail;
      TextInputEditText etSenderEmail = ViewBindings.findChildViewById(rootView, id);
      if (etSenderEmail == null) {
        break missingId;
      }

      id = R.id.etSmtpPassword;
      TextInputEditText etSmtpPassword = ViewBindings.findChildViewById(rootView, id);
      if (etSmtpPassword == null) {
        break missingId;
      }

      id = R.id.etSmtpPort;
      TextInputEditText etSmtpPort = ViewBindings.findChildViewById(rootView, id);
      if (etSmtpPort == null) {
        break missingId;
      }

      id = R.id.etSmtpServer;
      TextInputEditText etSmtpServer = ViewBindings.findChildViewById(rootView, id);
      if (etSmtpServer == null) {
        break missingId;
      }

      id = R.id.etSmtpUser;
      TextInputEditText etSmtpUser = ViewBindings.findChildViewById(rootView, id);
      if (etSmtpUser == null) {
        break missingId;
      }

      id = R.id.etWebdavPassword;
      TextInputEditText etWebdavPassword = ViewBindings.findChildViewById(rootView, id);
      if (etWebdavPassword == null) {
        break missingId;
      }

      id = R.id.etWebdavUrl;
      TextInputEditText etWebdavUrl = ViewBindings.findChildViewById(rootView, id);
      if (etWebdavUrl == null) {
        break missingId;
      }

      id = R.id.etWebdavUsername;
      TextInputEditText etWebdavUsername = ViewBindings.findChildViewById(rootView, id);
      if (etWebdavUsername == null) {
        break missingId;
      }

      // The only Spinner in this layout; a view at this ID of another type would fail when
      // assigned to the Spinner variable.
      id = R.id.spinnerModel;
      Spinner spinnerModel = ViewBindings.findChildViewById(rootView, id);
      if (spinnerModel == null) {
        break missingId;
      }

      // Both switches are looked up as MaterialSwitch, so a plain switch widget at either ID would
      // not satisfy this type.
      id = R.id.switchAutoBackup;
      MaterialSwitch switchAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoBackup == null) {
        break missingId;
      }

      id = R.id.switchTls;
      MaterialSwitch switchTls = ViewBindings.findChildViewById(rootView, id);
      if (switchTls == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // The root is cast to NestedScrollView, so a layout whose root is any other type throws
      // ClassCastException here even after all the lookups succeed.
      return new FragmentSettingsBinding((NestedScrollView) rootView, btnChangePassword, btnLogout,
          btnSaveAi, btnSaveEmail, btnSaveSystem, btnSaveWebdav, etApiKey, etApiUrl,
          etBackupInterval, etDataRetention, etHeartbeatTimeout, etRecordingRetention, etSenderEmail,
          etSmtpPassword, etSmtpPort, etSmtpServer, etSmtpUser, etWebdavPassword, etWebdavUrl,
          etWebdavUsername, spinnerModel, switchAutoBackup, switchTls, tvEmail, tvRole, tvUsername);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, for example
    // cloud.dorroro.aqualink:id/etSmtpPort when that field is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
