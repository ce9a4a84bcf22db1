// Stand-in for the B4A runtime's panel wrapper: a BALayout that holds other views.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class PanelWrapper extends ViewWrapper<BALayout> {
    public void Initialize(BA ba, String event) {
        setObject(new BALayout(ba.context));
    }
}
