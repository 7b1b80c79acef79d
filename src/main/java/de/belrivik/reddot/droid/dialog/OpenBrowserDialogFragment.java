/*
 * Shows a dialog asking the user to confirm opening a link in a browser. newInstance stores the
 * link and its LinkType as fragment arguments, which keeps them across fragment recreation.
 * onCreateDialog reads them back, and the confirm button posts the link on the default EventBus.
 */
package de.belrivik.reddot.droid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.link.LinkType;

public class OpenBrowserDialogFragment extends DialogFragment {
	private static final String KEY_LINK = "key_link";
	private static final String KEY_LINKTYPE = "key_linktype";

	private String mLink;
	private LinkType mLinkType;

	public static OpenBrowserDialogFragment newInstance(String link, LinkType linkType) {
		OpenBrowserDialogFragment fragment = new OpenBrowserDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_LINK, link);
		args.putSerializable(KEY_LINKTYPE, linkType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments are only absent when the fragment was built without newInstance; mLink and
		// mLinkType then stay null.
		if (getArguments() != null) {
			mLink = getArguments().getString(KEY_LINK);
			mLinkType = (LinkType) getArguments().getSerializable(KEY_LINKTYPE);
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_open_browser_title);
		builder.setMessage(R.string.dialog_open_browser_text)
				.setPositiveButton(R.string.dialog_open_browser_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Always posted as URL_DIRECT rather than as the stored mLinkType; mLink
						// is read at click time, after onCreateDialog has set it.
						EventBus.getDefault().post(new EventLink.TypedLink(mLink, LinkType.URL_DIRECT));
					}
				})
				.setNegativeButton(R.string.dialog_open_browser_btn_cancel, new DialogInterface.OnClickListener() {
					// An empty listener still closes the dialog, because AlertDialog dismisses
					// itself after any button click.
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		return builder.create();
	}
}
