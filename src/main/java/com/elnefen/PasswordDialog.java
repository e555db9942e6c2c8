package com.elnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnefen.lite.R;

/**
 * Password prompt of the startup chain, shown by the constructor. The right password (the one set
 * in the settings) closes it and marks the startup chain finished; a wrong one is refused and the
 * prompt stays; Cancel leaves the application. The context must be a BasicActivity.
 */
public class PasswordDialog
{
	public PasswordDialog(final Context context, final ElneFenApplication elneFenApplication)
	{
		final EditText editTextPassword = new EditText(context);
		editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editTextPassword.setSingleLine(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.block_small);
		builder.setTitle(R.string.start_password_prompt);
		builder.setView(editTextPassword);
		// Only the two buttons close the prompt, so the main menu cannot be reached around it.
		builder.setCancelable(false);
		// The listener is set after show(), so a wrong password does not close the dialog.
		builder.setPositiveButton(com.library.mapview.R.string.res_accept, null);
		builder.setNegativeButton(com.library.mapview.R.string.res_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				((BasicActivity)context).exit();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(editTextPassword.getText().toString().equals(elneFenApplication.password))
				{
					elneFenApplication.isStartWizzardFinish = true;
					dialog.dismiss();
				}
				else
				{
					editTextPassword.setText("");
					Toast.makeText(context, R.string.start_password_wrong, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
