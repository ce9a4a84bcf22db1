// Stand-in for the B4A runtime's activity wrapper: loads a layout file into the activity's BALayout and
// binds each view with an id to the activity's field "_<id>", with its events.
package anywheresoftware.b4a.objects;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

import java.lang.reflect.Field;

public class ActivityWrapper extends AbsObjectWrapper<BALayout> {
    private final BA ba;

    public ActivityWrapper(BA ba, String event) {
        this.ba = ba;
        setObject(ba.vg);
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    public void LoadLayout(String name, BA ba) throws Exception {
        // Looks up an Android XML layout resource by the lowercased name and inflates it, while
        // B4A's LoadLayout reads a .bal layout file from the assets.
        int id = ba.context.getResources().getIdentifier(name.toLowerCase(BA.cul), "layout",
                ba.context.getPackageName());
        ViewGroup loaded = (ViewGroup) LayoutInflater.from(ba.context).inflate(id, null);
        while (loaded.getChildCount() > 0) {
            View view = loaded.getChildAt(0);
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
            loaded.removeViewAt(0);
            AddView(view, lp.x, lp.y, lp.width, lp.height);
            if (view.getId() == View.NO_ID) {
                continue;
            }
            String viewName = ba.context.getResources().getResourceEntryName(view.getId());
            Field field = ba.activity.getClass().getField("_" + viewName);
            AbsObjectWrapper<View> wrapper = (AbsObjectWrapper<View>) field.getType().getDeclaredConstructor().newInstance();
            wrapper.setObject(view);
            field.set(ba.activity, wrapper);
            if (ba.subExists(viewName + "_click")) {
                view.setOnClickListener(v -> ba.raiseEvent(wrapper, viewName + "_click"));
            }
            if (view instanceof EditText) {
                ((EditText) view).addTextChangedListener(new TextWatcher() {
                    private String old;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        old = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ba.raiseEvent(wrapper, viewName + "_textchanged", old, s.toString());
                    }
                });
            }
        }
    }

    public void AddView(View view, int left, int top, int width, int height) {
        getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
    }

    public int getWidth() {
        return getObject().getWidth();
    }

    public int getHeight() {
        return getObject().getHeight();
    }

    public void Invalidate() {
        getObject().invalidate();
    }

    public IntentWrapper GetStartingIntent() {
        IntentWrapper intent = new IntentWrapper();
        intent.setObject(ba.activity.getIntent());
        return intent;
    }

    public void reinitializeForShell(BA ba, String event) {
        // no shell here: isShellModeRuntimeCheck is false
    }
}
