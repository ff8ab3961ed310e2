package com.mivono.easygetwifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ChirdSdk.CHDVideoRequestClient;

/**
 * Dialog showing the current access point name and a field for the new one. The host reads the
 * entry through getNewWiFiName when the positive callback fires.
 */
public class ModifyWiFiNameDialogFragment extends DialogFragment {

    private NoticeDialogListener mListener;

    private EditText mNewWiFiNameTextView;

    public interface NoticeDialogListener {
        void onDialogPositiveClick(ModifyWiFiNameDialogFragment dialog);
        void onDialogNegativeClick(ModifyWiFiNameDialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_modify_wifi_name, null);

        TextView originalWiFiNameTextView = dialogView.findViewById(R.id.original_wifi_name_text);
        // The name is read once when the dialog is built and is not refreshed while it is open.
        originalWiFiNameTextView.setText(CHDVideoRequestClient.getInstance().getApName());

        mNewWiFiNameTextView = dialogView.findViewById(R.id.new_wifi_name_text);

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
                            mListener.onDialogPositiveClick(ModifyWiFiNameDialogFragment.this);
                    }
                })
                .setNeutralButton(getActivity().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Send the negative button event back to host activity
                        if(mListener != null)
                            mListener.onDialogNegativeClick(ModifyWiFiNameDialogFragment.this);
                    }
                });
        return builder.create();
    }

    /**
     * With no listener set, both buttons just close the dialog. A recreated fragment starts
     * without one.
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

    /**
     * Only valid after onCreateDialog has bound the field. Called earlier, it throws
     * NullPointerException.
     */
    public String getNewWiFiName()
    {
        return mNewWiFiNameTextView.getText().toString();
    }
}
