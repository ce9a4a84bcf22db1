// Stand-in for the B4A runtime's progress bar wrapper: a horizontal Android ProgressBar.
package anywheresoftware.b4a.objects;

import android.widget.ProgressBar;

import anywheresoftware.b4a.BA;

public class ProgressBarWrapper extends ViewWrapper<ProgressBar> {
    public void Initialize(BA ba, String event) {
        setObject(new ProgressBar(ba.context, null, android.R.attr.progressBarStyleHorizontal));
    }

    public void setProgress(int value) {
        getObject().setProgress(value);
    }
}
