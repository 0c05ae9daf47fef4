package app.availability;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.Checks;

public class ErrorDialogFragment extends DialogFragment {
  private DialogInterface.OnCancelListener cancelListener = null;
  private Dialog defaultDialog = null;
  private Dialog dialog = null;

  /**
   * Throws on a null dialog. The dialog's own cancel and dismiss listeners are cleared so they do
   * not run alongside the fragment's handling.
   */
  public static ErrorDialogFragment createForDialog(Dialog dialog2, DialogInterface.OnCancelListener onCancelListener) {
    ErrorDialogFragment commonErrorDialog = new ErrorDialogFragment();
    Dialog dialog3 = (Dialog) Checks.checkNotNull(dialog2, "Cannot display null dialog");
    dialog3.setOnCancelListener(null);
    dialog3.setOnDismissListener(null);
    commonErrorDialog.dialog = dialog3;
    if (onCancelListener != null) {
      commonErrorDialog.cancelListener = onCancelListener;
    }
    return commonErrorDialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    Dialog dialog2 = this.dialog;
    // With no wrapped dialog, setShowsDialog(false) is called and an empty AlertDialog is built once, then
    // reused on later calls.
    if (dialog2 == null) {
      this.setShowsDialog(false);
      if (this.defaultDialog == null) {
        this.defaultDialog = new AlertDialog.Builder((Context) Checks.checkNotNull(this.getContext())).create();
      }
      return this.defaultDialog;
    }
    return dialog2;
  }

  @Override
  public void show(FragmentManager fragmentManager, String str) {
    super.show(fragmentManager, str);
  }

  @Override // android.content.DialogInterface.OnCancelListener
  public void onCancel(DialogInterface dialogInterface) {
    // The listener is optional; without one, cancelling does nothing here.
    DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
    if (onCancelListener != null) {
      onCancelListener.onCancel(dialogInterface);
    }
  }
}
