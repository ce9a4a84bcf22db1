// Stand-in for the B4A runtime's Msgbox state: the open message box, dismissed when an activity pauses.
package anywheresoftware.b4a;

import android.app.Dialog;

public class Msgbox {
    public static boolean isDismissing;
    public static Dialog visible;

    public static void dismiss(boolean force) {
        if (visible != null) {
            visible.dismiss();
            visible = null;
        }
    }
}
