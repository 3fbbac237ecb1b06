// Replacement for the XPopup library (com.lxj.xpopup): a centred list dialog whose item click
// calls OnSelectListener.onSelect(position, text) and closes the dialog.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    /**
     * The plain list dialog has no accent to colour, so this changes nothing.
     */
    public static void setPrimaryColor(int color) {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog asCenterList(String title, final String[] data, final OnSelectListener listener) {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(data, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onSelect(which, data[which]);
                            }
                        }
                    })
                    .create();
        }
    }
}
