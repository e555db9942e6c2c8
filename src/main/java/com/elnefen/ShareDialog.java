/*
 * Lets the user share an outfit's front and back photos through the system share chooser. When
 * both bitmaps exist, the constructor shows a non-cancelable dialog whose radio buttons pick
 * front, back or both, and the accept handler passes the chosen bitmaps on. Otherwise it shares at
 * once. shareImages writes each bitmap to a temporary PNG, builds a send intent sized to the
 * number of files it got, and starts the chooser from the given activity.
 */
package com.elnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog
{
	/**
	 * All the work happens in the constructor, and the object keeps no fields after it returns.
	 */
	public ShareDialog(final Activity activity, final String name, final String description, final Bitmap bitmapFront, final Bitmap bitmapBack)
	{
		// Inflated before the branch so the accept handler and RefreshColors can find the radio
		// buttons in the same view.
		final View view = LayoutInflater.from(activity).inflate(R.layout.sharedialog, null);

		if ((bitmapFront != null) && (bitmapBack != null))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.send_small);
			builder.setTitle(R.string.res_send);
			builder.setView(view);
			builder.setCancelable(false);
			builder.setPositiveButton(com.library.mapview.R.string.res_accept, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					RadioButton radioButtonFront = (RadioButton) view.findViewById(R.id.radioButtonFront);
					RadioButton radioButtonBack = (RadioButton) view.findViewById(R.id.radioButtonBack);

					// Front checked sends only the front image and back checked only the back. Any
					// other state, such as the both option or nothing checked, sends both.
					if(radioButtonFront.isChecked())
						shareImages(activity, name, description, bitmapFront, null);
					else if (radioButtonBack.isChecked())
						shareImages(activity, name, description, null, bitmapBack);
					else
						shareImages(activity, name, description, bitmapFront, bitmapBack);
				}
			});
			builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			builder.show();
			
			RefreshColors(view);
		}
		else
		{
			// With one bitmap or none there is nothing to choose, so sharing starts directly and
			// the null bitmaps are passed through.
			shareImages(activity, name, description, bitmapFront, bitmapBack);
		}
	}

	private void shareImages(final Activity activity, final String name, final String description, final Bitmap bitmapFront, final Bitmap bitmapBack)
	{
		try
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();

			File fileFront = Utils.saveBitmapToTempFile("PhotoFront.png", bitmapFront);
			// A null result from saving is skipped, so only files that were written end up in the
			// intent.
			if (fileFront != null)
				uris.add(Uri.fromFile(fileFront));

			File fileBack = Utils.saveBitmapToTempFile("PhotoBack.png", bitmapBack);
			if (fileBack != null)
				uris.add(Uri.fromFile(fileBack));
			
			Intent intent;
			// Two files need ACTION_SEND_MULTIPLE with a list extra. One file uses ACTION_SEND
			// with a single stream, and with none the intent carries only the subject and text.
			if (uris.size() == 2)
			{
				intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			else
			{
				intent = new Intent(android.content.Intent.ACTION_SEND);
				if (uris.size() == 1)
					intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));				
			}

			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra(Intent.EXTRA_TEXT, description + "\n\n\n" + "http://wardrobe-blog.example");
			// Request code 3 identifies this chooser when its result comes back to the activity's
			// onActivityResult.
			activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.res_sendusing)), 3);
		}
		catch (Exception e)
		{
			// Any failure while saving or starting the chooser is only logged, so the user sees
			// neither a share screen nor an error.
			e.printStackTrace();
		}
	}

	void RefreshColors(final View view)
	{
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButtonFront);
		radioButton.setTypeface(Constants.typeface);

		radioButton = (RadioButton) view.findViewById(R.id.radioButtonBack);
		radioButton.setTypeface(Constants.typeface);

		radioButton = (RadioButton) view.findViewById(R.id.radioButtonBoth);
		radioButton.setTypeface(Constants.typeface);
		
		TextView textView = (TextView) view.findViewById(R.id.textViewShareMessage);
		textView.setTypeface(Constants.typeface);
	}
}
