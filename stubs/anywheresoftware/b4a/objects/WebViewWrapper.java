// Stand-in for the B4A runtime's web-view wrapper.
package anywheresoftware.b4a.objects;

public class WebViewWrapper extends ViewWrapper<android.webkit.WebView> {
}
