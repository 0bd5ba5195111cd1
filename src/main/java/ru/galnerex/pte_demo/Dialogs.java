package ru.galnerex.pte_demo;

import android.app.Dialog;

/**
 * Dialog 1 searches, dialog 2 names a bookmark. Their buttons report to the activity's onClick.
 * A closed dialog stays reachable through getDialog, so its input can still be read.
 */
public class Dialogs {

    private static final Dialog[] dialogs = new Dialog[3];

    public static void showDialog(Pte_2017Activity activity, int number) {
        Dialog dialog = new Dialog(activity);
        int[] buttons;
        if (number == 1) {
            dialog.setTitle(R.string.action_search);
            dialog.setContentView(R.layout.search_dialog);
            buttons = new int[] {R.id.search_ok, R.id.search_cancel};
        } else {
            dialog.setTitle(R.string.action_bookmark);
            dialog.setContentView(R.layout.bookmark_dialog);
            buttons = new int[] {R.id.bookmark_ok, R.id.bookmark_cancel};
        }
        for (int button : buttons)
            dialog.findViewById(button).setOnClickListener(activity);
        dialogs[number] = dialog;
        dialog.show();
    }

    public static Dialog getDialog(int number) {
        return dialogs[number];
    }

    public static void closeDialog(int number) {
        dialogs[number].dismiss();
    }

    public static void onStopDialogs() {
        for (Dialog dialog : dialogs)
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
    }
}
