/*
 * Shows a caller-supplied Dialog through a DialogFragment and forwards cancel events to an
 * optional listener. When no dialog is supplied, onCreateDialog falls back to an empty AlertDialog
 * that is built once and reused.
 */
package app.availability;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.Checks;

public class ErrorDialogFragment extends DialogFragment {
  private DialogInterface.OnCancelListener cancelListener = null;
  private Dialog defaultDialog = null;
  private Dialog dialog = null;

  public static ErrorDialogFragment createForDialog(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
    ErrorDialogFragment fragment = new ErrorDialogFragment();
    Checks.checkNotNull(dialog, "Cannot display null dialog");
    // Listeners already on the dialog are removed, so cancellation is reported only through this
    // fragment's onCancel and the listener given here.
    dialog.setOnCancelListener(null);
    dialog.setOnDismissListener(null);
    fragment.dialog = dialog;
    if (onCancelListener != null) {
      fragment.cancelListener = onCancelListener;
    }
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    // With no wrapped dialog, setShowsDialog(false) is called and an empty AlertDialog is built once, then
    // reused on later calls.
    if (this.dialog == null) {
      this.setShowsDialog(false);
      if (this.defaultDialog == null) {
        // getContext() must be non-null here, meaning the fragment must be attached; otherwise the
        // check fails.
        this.defaultDialog = new AlertDialog.Builder(Checks.checkNotNull(this.getContext())).create();
      }
      return this.defaultDialog;
    }
    return this.dialog;
  }

  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    super.show(fragmentManager, tag);
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    // With no listener a cancel is ignored, and the superclass onCancel is not called.
    if (this.cancelListener != null) {
      this.cancelListener.onCancel(dialogInterface);
    }
  }
}
