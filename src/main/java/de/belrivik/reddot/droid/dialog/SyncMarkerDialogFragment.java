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
 * Shown by the map when its marker database is empty or outdated. Confirming restarts the app,
 * which syncs the markers on the launch screen and then opens the map again.
 */
public class SyncMarkerDialogFragment extends DialogFragment {

	public static SyncMarkerDialogFragment newInstance() {
		SyncMarkerDialogFragment fragment = new SyncMarkerDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_sync_marker_title);
		builder.setMessage(R.string.dialog_sync_marker_text)
				.setPositiveButton(R.string.dialog_sync_marker_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						IntentManager.restartApp(getActivity(), MenuId.MAPS);
					}
				})
				.setNegativeButton(R.string.dialog_sync_marker_btn_cancel, new DialogInterface.OnClickListener() {
					// Later only dismisses the dialog. The map keeps the markers it has until a sync.
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		return builder.create();
	}
}
