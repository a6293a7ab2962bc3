/*
 * Dialog button handler that closes the dialog it belongs to. Every kind, 0 through 5 and any
 * other value, calls dismiss(), so kind does not change behaviour.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Any int is accepted. Values outside 0 to 5 fall into the default branch, which also
     * dismisses.
     */
    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                dialog.dismiss();
                break;
            }
            case 3: {
                dialog.dismiss();
                break;
            }
            case 4: {
                dialog.dismiss();
                break;
            }
            case 5: {
                dialog.dismiss();
                break;
            }
            default:{
                dialog.dismiss();
            }
        }
    }
}
