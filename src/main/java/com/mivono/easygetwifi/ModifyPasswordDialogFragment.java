/*
 * Collects an original password, a new one and a confirmation in a dialog, without checking them
 * itself. Its OK button and its neutral Cancel button report to the registered listener as
 * positive and negative clicks, and the listener then reads the entries through the getters. The
 * text view fields are only assigned in onCreateDialog, so the getters return null until the
 * dialog has been built.
 */
package com.mivono.easygetwifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ModifyPasswordDialogFragment extends DialogFragment {

    /**
     * Optional; when no listener is set, both buttons just close the dialog.
     */
    private NoticeDialogListener mListener;

    private TextView mOriginalPasswordTextView;
    private TextView mNewPasswordTextView;
    private TextView mVerifyPasswordTextView;

    public interface NoticeDialogListener {
        void onDialogPositiveClick(ModifyPasswordDialogFragment dialog);
        void onDialogNegativeClick(ModifyPasswordDialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_modify_password, null);

        mOriginalPasswordTextView = dialogView.findViewById(R.id.original_password);
        mNewPasswordTextView = dialogView.findViewById(R.id.new_password);
        mVerifyPasswordTextView = dialogView.findViewById(R.id.verify_password);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getActivity().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Send the positive button event back to host activity
                        if(mListener != null)
                            mListener.onDialogPositiveClick(ModifyPasswordDialogFragment.this);
                    }
                })
                .setNeutralButton(getActivity().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Send the negative button event back to host activity
                        if(mListener != null)
                            mListener.onDialogNegativeClick(ModifyPasswordDialogFragment.this);
                    }
                });
        return builder.create();
    }

    /**
     * Returns the current text, possibly empty, or null if onCreateDialog has not run yet.
     */
    public String getOriginalPassword()
    {
        if(mOriginalPasswordTextView != null)
            return mOriginalPasswordTextView.getText().toString();
        else
            return null;
    }

    public String getNewPassword()
    {
        if(mNewPasswordTextView != null)
            return mNewPasswordTextView.getText().toString();
        else
            return null;
    }

    public String getVerifyPassword()
    {
        if(mVerifyPasswordTextView != null)
            return mVerifyPasswordTextView.getText().toString();
        else
            return null;
    }

    /**
     * The context is only used to build the exception message.
     */
    public void  setOnNoticeDialogListener(Context context, NoticeDialogListener listener)
    {
        try {
            // Keep the listener so we can send events to the host
            mListener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement NoticeDialogListener");
        }
    }

}
