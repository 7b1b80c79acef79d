package de.belrivik.reddot.droid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.menu.MenuId;

/**
 * Shown after the language setting has changed. The new language is already stored; confirming
 * restarts the app, which then opens the settings again in that language.
 */
public class LanguageRestartDialogFragment extends DialogFragment {

	public static LanguageRestartDialogFragment newInstance() {
		LanguageRestartDialogFragment fragment = new LanguageRestartDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_language_restart_title);
		builder.setMessage(R.string.dialog_language_restart_text)
				.setPositiveButton(R.string.dialog_language_restart_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Every activity applies the stored language when it is created, so the
						// fresh start shows the whole app in it.
						IntentManager.restartApp(getActivity(), MenuId.SETTINGS);
					}
				})
				.setNegativeButton(R.string.dialog_language_restart_btn_cancel, new DialogInterface.OnClickListener() {
					// Later only dismisses the dialog. Screens opened from now on already use the
					// new language.
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		return builder.create();
	}
}
