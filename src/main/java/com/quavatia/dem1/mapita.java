/*
 * A map screen that shows the Google Maps camera target's coordinates and the name of the matching
 * elevation tile. It reads the ground height from that tile when the file is present in full
 * resolution. Android lifecycle callbacks create the process and activity BA contexts and raise
 * the underscore-prefixed static handlers below as named events, with globals, activity_create and
 * activity_resume in that order. The handlers share state through static fields and through
 * mostCurrent, which points at the live instance. Map events (map_ready, map_camerachange) refresh
 * the labels, and a pause saves the camera and starts main with the coordinates.
 */
package com.quavatia.dem1;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.MapFragmentWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.martinpearman.b4a.osmdroid.util.wrappers.GeoPointWrapper;

/**
 * Static handlers reach per-instance views through mostCurrent, so they must only run while an
 * instance is current; onPause sets it to null.
 */
public class mapita extends Activity implements B4AActivity{
	public static mapita mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Holds a paused instance that was not finishing, so the next onCreate can finish it and keep
     * one instance alive.
     */
    public static WeakReference<Activity> previousOne;
    
    /**
     * Cached results of subExists, filled on the first key event of this instance and reused after
     * that.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
     /**
      * Camera state captured in _activity_pause; only _savedmaptype is read back, in
      * _activity_resume.
      */
     public static MapFragmentWrapper.LatLngWrapper _savedtarget = null ;
     public static int _savedzoom = 0 ;
     public static int _savedmaptype = 0 ;
     public static RandomAccessFile _hgtfile = null ;
     public static String _elevation = "" ;
	public anywheresoftware.b4a.keywords.Common __c = null;
	public static MapFragmentWrapper.GoogleMapWrapper _map = null;
	public static MapFragmentWrapper.CameraPositionWrapper _cameraposition = null;
	public static double _latitude = 0;
	public static double _longitude = 0;
	public static double _zoom = 0;
	public static double _tilt = 0;
	public static double _bearing = 0;
	public static String _hgtfilename = "";
	public static String _filestatus = "";
	public anywheresoftware.b4a.objects.LabelWrapper _lblarchivo = null;
	public anywheresoftware.b4a.objects.LabelWrapper _lblcentro = null;
	public anywheresoftware.b4a.objects.ButtonWrapper _cmdhowto = null;
	public anywheresoftware.b4a.objects.ButtonWrapper _cmdspin = null;
	public anywheresoftware.b4a.objects.LabelWrapper _aspa = null;
	public anywheresoftware.b4a.objects.LabelWrapper _aspasombra = null;
	public anywheresoftware.b4a.objects.Timer _timer = null;
	public MapFragmentWrapper _mapfragment = null;
	public anywheresoftware.b4a.objects.PanelWrapper _panel = null;
	public com.quavatia.dem1.main _main = null;
	public com.quavatia.dem1.promo _promo = null;

    /**
     * The process-wide BA is built only on the very first creation. Later creations reuse it and
     * finish any older instance still held in previousOne.
     */
    @Override
	 public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.quavatia.dem1", "com.quavatia.dem1.mapita");
			processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (mapita).");
				p.finish();
			}
		}
        // requestFeature has to come before setContentView, because Android rejects window
        // features once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mostCurrent = this;
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The activity is not started here; WaitForLayout polls until the root layout has been
        // measured.
        BA.handler.postDelayed(new WaitForLayout(), 5);
        
	}
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			// A width of 0 means the layout has not been measured yet, so the check is re-posted
			// every 5 ms.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Pins the layout params to the measured size so later percentage-based positions use
			// fixed dimensions.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have become current during the wait; a stale one must not create
        // contexts or raise events.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.quavatia.dem1", "com.quavatia.dem1.mapita");
		// Kept as a weak reference so the shared process context does not hold this activity alive
		// after it is destroyed.
		processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.quavatia.dem1.mapita", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Order matters: process globals, then per-activity globals (which create the view
        // wrappers), then activity_create, which uses those wrappers.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (mapita) Create, isFirst = " + isFirst + " **");
            processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Rechecked because the create handler runs user code and mostCurrent can change
		// meanwhile; if it did, resume is left to onResume.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (mapita) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Called through reflection so menu items added during create rebuild the options menu on
        // API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    }
    @Override
    public void addMenuItem(B4AMenuItem item) {
    	if (menuItems == null)
    		menuItems = new ArrayList<B4AMenuItem>();
    	menuItems.add(item);
    }
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        if (menuItems == null)
			return false;
		for (final B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// Event names are lowercased so a title event like "Save" raises "save_click".
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
@Override
 public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
 }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			// The item title is passed as the event sender, and the click always counts as
			// handled.
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return mapita.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hke = new HandleKeyDelayed();
				hke.kc = keyCode;
				BA.handler.post(hke);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res)
				return true;
				}
		return super.onKeyUp(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null or true result from activity_keypress consumes the key. A false result on back
		 * finishes the activity; any other key returns false.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res) {
	                return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
		
	}
    @Override 
	 public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
    }
    @Override 
	 public void onPause() {
		super.onPause();
        // _activity is still null if the pause comes before the first layout completed, so no
        // events are raised then.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (mapita) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // Only an instance that is not finishing is remembered, so a later onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        
    }
	@Override 
		public void onDestroy() {
        super.onDestroy();
		// Clears the weak reference so onCreate has nothing to finish.
		previousOne = null;
    }
	@Override 
	 public void onResume() {
        super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Posting defers the resume event until after Android finishes its own resume work.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
    }
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// Skips the event if this instance has since been paused or replaced.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (mapita) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// Results are passed to the process context, which routes them to the caller waiting for
		// that request code.
		processBA.onActivityResult(requestCode, resultCode, data);
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public static void initializeProcessGlobals() {
    	
    	 try {
    				// Process globals are loaded from the package's main class through reflection;
    				// any failure aborts with a RuntimeException.
    				Class<?> pc = Class.forName(BA.applicationContext.getPackageName() + ".main");
    				pc.getMethod("initializeProcessGlobals").invoke(null, (Object[])null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }    }

/**
 * Builds the screen, places the controls, shows the starting coordinates and tile status, and
 * creates the map fragment inside a full-screen panel. Exceptions, including a bad number in
 * main's coordinate text, are stored with setLastException and "" is returned.
 */
public static String _activity_create(boolean _firsttime) throws Exception{
try {
mostCurrent._activity.LoadLayout("Screen2",mostCurrent.activityBA);
// The zoom defaults to 5 only on the first creation; later creations keep the value last stored by
// _map_camerachange.
if (_firsttime) { 
_zoom = 5;
 };
// If the loaded layout already initialized the panel, it is only raised. Otherwise a new
// full-screen panel is added and the map fragment is placed in it.
if (mostCurrent._panel.IsInitialized()) { 
mostCurrent._panel.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._panel.BringToFront();
mostCurrent._cmdhowto.BringToFront();
mostCurrent._lblarchivo.BringToFront();
mostCurrent._aspasombra.BringToFront();
mostCurrent._aspa.BringToFront();
 }else {
// Short waits that let pending messages run between the panel and map setup steps.
_waitmillis(60);
mostCurrent._panel.Initialize(mostCurrent.activityBA,"");
_waitmillis(20);
mostCurrent._activity.AddView(mostCurrent._panel.getObject(),0,0,anywheresoftware.b4a.keywords.Common.PerXToCurrent(100,mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.PerYToCurrent(100,mostCurrent.activityBA));
_waitmillis(20);
// Without Play services the fragment is not initialized, and only a toast is shown.
if (mostCurrent._mapfragment.IsGooglePlayServicesAvailable(mostCurrent.activityBA)) { 
_waitmillis(100);
// The event prefix "Map" matches the _map_ready and _map_camerachange handlers below.
mostCurrent._mapfragment.Initialize(mostCurrent.activityBA,"Map",mostCurrent._panel.getObject());
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Google Play services not available.",anywheresoftware.b4a.keywords.Common.True);
 };
 };
mostCurrent._cmdspin.BringToFront();
// Both buttons sit 3% of the width from the top as 39dip squares. cmdspin's left edge is at 17%,
// and cmdhowto's right edge ends at 83%.
mostCurrent._cmdspin.setTop(anywheresoftware.b4a.keywords.Common.PerXToCurrent(3,mostCurrent.activityBA));
mostCurrent._cmdspin.setLeft(anywheresoftware.b4a.keywords.Common.PerXToCurrent(17,mostCurrent.activityBA));
mostCurrent._cmdspin.setWidth(anywheresoftware.b4a.keywords.Common.DipToCurrent(39));
mostCurrent._cmdspin.setHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent(39));
mostCurrent._cmdspin.SetBackgroundImage(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"map.png").getObject());
mostCurrent._cmdspin.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._cmdhowto.BringToFront();
mostCurrent._cmdhowto.setTop(anywheresoftware.b4a.keywords.Common.PerXToCurrent(3,mostCurrent.activityBA));
mostCurrent._cmdhowto.setLeft(anywheresoftware.b4a.keywords.Common.PerXToCurrent(83,mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent(39));
mostCurrent._cmdhowto.setWidth(anywheresoftware.b4a.keywords.Common.DipToCurrent(39));
mostCurrent._cmdhowto.setHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent(39));
mostCurrent._cmdhowto.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblcentro.BringToFront();
// lblcentro starts 100dip above the bottom and is 20dip tall; lblarchivo (80dip) sits directly
// under it, so the pair ends exactly at the bottom: 100%y - 100 + 20 + 80 = 100%y.
mostCurrent._lblcentro.setTop(anywheresoftware.b4a.keywords.Common.PerYToCurrent(100,mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent(100));
mostCurrent._lblcentro.setLeft(0);
mostCurrent._lblcentro.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent(100,mostCurrent.activityBA));
mostCurrent._lblcentro.setHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent(20));
mostCurrent._lblcentro.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblarchivo.BringToFront();
mostCurrent._lblarchivo.setTop(mostCurrent._lblcentro.getTop()+mostCurrent._lblcentro.getHeight());
mostCurrent._lblarchivo.setLeft(0);
mostCurrent._lblarchivo.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent(100,mostCurrent.activityBA));
mostCurrent._lblarchivo.setHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent(80));
mostCurrent._lblarchivo.setVisible(anywheresoftware.b4a.keywords.Common.True);
// The cross label is offset 10dip up and left from the activity's centre. Its shadow sits 1dip
// down and right and is raised before the cross so it stays behind it.
mostCurrent._aspa.setTop((int) (mostCurrent._activity.getHeight()/(double)2-anywheresoftware.b4a.keywords.Common.DipToCurrent(10)));
mostCurrent._aspa.setLeft((int) (mostCurrent._activity.getWidth()/(double)2-anywheresoftware.b4a.keywords.Common.DipToCurrent(10)));
mostCurrent._aspasombra.setTop(mostCurrent._aspa.getTop()+anywheresoftware.b4a.keywords.Common.DipToCurrent(1));
mostCurrent._aspasombra.setLeft(mostCurrent._aspa.getLeft()+anywheresoftware.b4a.keywords.Common.DipToCurrent(1));
mostCurrent._aspasombra.BringToFront();
mostCurrent._aspa.BringToFront();
mostCurrent._aspa.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._aspasombra.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblcentro.setText(mostCurrent._main._latitudetext+","+mostCurrent._main._longitudetext);
_latitude = Double.parseDouble(mostCurrent._main._latitudetext);
_longitude = Double.parseDouble(mostCurrent._main._longitudetext);
// The tile name is derived before the elevation line is appended, so the label still holds only
// "lat,lon".
_hgtfilename = _coordinatestohgtname(mostCurrent._lblcentro.getText());
if (anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._main._savepath,_hgtfilename)) { 
// Files under 20,000,000 bytes are treated as low resolution: a full 3601x3601 grid of 2-byte
// samples is 25,934,402 bytes. Only full files are read for elevation.
if (anywheresoftware.b4a.keywords.Common.File.Size(mostCurrent._main._savepath,_hgtfilename)<20000000L) { 
_filestatus = mostCurrent._main._lowresfiletext;
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(255,255,0));
 }else {
_filestatus = mostCurrent._main._havefiletext;
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(0,255,0));
_elevation = _readelevation(mostCurrent._main._latitudetext,mostCurrent._main._longitudetext,mostCurrent._main._savepath,_hgtfilename);
mostCurrent._lblcentro.setText(mostCurrent._lblcentro.getText()+anywheresoftware.b4a.keywords.Common.CRLF+_elevation+" "+"m");
 };
 }else {
_filestatus = mostCurrent._main._nofiletext;
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(255,0,0));
 };
mostCurrent._lblarchivo.setText(_hgtfilename+": "+_filestatus);
// The timer is created with a 200 ms interval but left disabled, so it raises no ticks until
// something enables it.
mostCurrent._timer.Initialize(processBA,"Timer1",200);
mostCurrent._timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
GeoPointWrapper _pta = new GeoPointWrapper();
GeoPointWrapper _ptb = new GeoPointWrapper();
{
final int step = 1;
final int limit = mostCurrent._main._tilelist.getSize()-1;
for (int _index = 0;_index <= limit ;_index = _index + step ) {
String _s = BA.ObjectToString(mostCurrent._main._tilelist.Get(_index));
double _latits = Double.parseDouble(_s.substring(1,3));
if (_s.substring(0,1).equals("S")) { 
_latits = _latits*-1;};
double _longis = Double.parseDouble(_s.substring(4,7));
if (_s.substring(3,4).equals("W")) { 
_longis = _longis*-1;};
_pta.Initialize(_latits,_longis);
_ptb.Initialize(_latits+1,_longis+1);
 }
};
return "";
}
catch (Exception e) {
			processBA.setLastException(e);return "";
		}
}
/**
 * Saves the camera target, zoom (truncated to an int) and map type. It then starts main, passing
 * the target in the "coordenadas" extra. This runs on every pause, not only when the user closes
 * the screen.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
try {
_savedtarget = _map.getCameraPosition().getTarget();
_savedzoom = (int) (_map.getCameraPosition().getZoom());
_savedmaptype = _map.getMapType();
IntentWrapper _objintent = new IntentWrapper();
_objintent.Initialize("","");
_objintent.SetComponent("com.quavatia.dem1/.main");
// Extra text is "lat,lon", for example "40.4,-3.7".
_objintent.PutExtra("coordenadas",BA.NumberToString(_savedtarget.getLatitude())+","+BA.NumberToString(_savedtarget.getLongitude()));
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_objintent.getObject());
}
catch (Exception e) {
			processBA.setLastException(e);
		}
return "";
}
/**
 * Refreshes the labels from the current camera target and reapplies the saved map type. Nothing
 * happens until _map_ready has set _map.
 */
public static String  _activity_resume() throws Exception{
try {
if (_map.IsInitialized()) { 
_updatelocation(BA.NumberToString(_map.getCameraPosition().getTarget().getLatitude()),BA.NumberToString(_map.getCameraPosition().getTarget().getLongitude()));
_map.setMapType(_savedmaptype);
 };
}
catch (Exception e) {
			processBA.setLastException(e);
		}
return "";
}
// builds the name of the elevation tile that contains the coordinates, e.g. N40W004.hgt
public static String  _coordinatestohgtname(String _datoscoordenadas) throws Exception{
try {
// Splits at the first comma: "-33.9,151.2" gives lat -33.9 and lon 151.2, which become
// "S34E151.hgt".
String _lat = _datoscoordenadas.substring(0,_datoscoordenadas.indexOf(","));
String _lon = _datoscoordenadas.substring(_datoscoordenadas.indexOf(",")+1,_datoscoordenadas.length());
_lat = _lat.replace(",",".");
_lon = _lon.replace(",",".");
// Floor, not truncation, picks the tile's south-west corner: -3.7 floors to -4, so the tile is
// W004, not W003.
int _latn = (int) (anywheresoftware.b4a.keywords.Common.Floor(Double.parseDouble(_lat)));
int _lonn = (int) (anywheresoftware.b4a.keywords.Common.Floor(Double.parseDouble(_lon)));
String _hextension;
if (_lonn<0) { 
_lonn = (int) (anywheresoftware.b4a.keywords.Common.Abs(_lonn));
_hextension = "W";
 }else {
_hextension = "E";
 };
String _vextension;
if (_latn<0) { 
_latn = (int) (anywheresoftware.b4a.keywords.Common.Abs(_latn));
_vextension = "S";
 }else {
_vextension = "N";
 };
_lat = BA.NumberToString(_latn);
_lon = BA.NumberToString(_lonn);
// Pads to the fixed tile width of 2 latitude digits and 3 longitude digits, e.g. 5 and 7 become
// "N05E007".
while (_lat.length()<2) {
_lat = "0"+_lat;
 }
;
while (_lon.length()<3) {
_lon = "0"+_lon;
 }
;
return _vextension+_lat+_hextension+_lon+".hgt";
 } 
       catch (Exception e) {
			processBA.setLastException(e);
// On any parse failure the name is "", which makes the later File.Exists checks fail.
return "";
 }
}
public static String  _cmdhowto_click() throws Exception{
// Shows main's usage hint text in a message box with an empty title.
anywheresoftware.b4a.keywords.Common.Msgbox(mostCurrent._main._usehinttext,"",mostCurrent.activityBA);
return "";
}
public static String  _cmdspin_click() throws Exception{
// Cycles normal, terrain, satellite, hybrid, then back to normal; any other map type also resets
// to normal.
if (_map.getMapType()==_map.MAP_TYPE_NORMAL) { 
_map.setMapType(_map.MAP_TYPE_TERRAIN);
 }else if(_map.getMapType()==_map.MAP_TYPE_TERRAIN) { 
_map.setMapType(_map.MAP_TYPE_SATELLITE);
 }else if(_map.getMapType()==_map.MAP_TYPE_SATELLITE) { 
_map.setMapType(_map.MAP_TYPE_HYBRID);
 }else {
_map.setMapType(_map.MAP_TYPE_NORMAL);
 };
return "";
}
public static String  _globals() throws Exception{
// Runs for each new instance before _activity_create, so every view wrapper exists before it is
// positioned or loaded.
mostCurrent._lblarchivo = new LabelWrapper();
mostCurrent._lblcentro = new LabelWrapper();
mostCurrent._cmdhowto = new ButtonWrapper();
mostCurrent._cmdspin = new ButtonWrapper();
mostCurrent._aspa = new LabelWrapper();
mostCurrent._aspasombra = new LabelWrapper();
_hgtfilename = "";
_filestatus = "";
mostCurrent._timer = new Timer();
mostCurrent._mapfragment = new MapFragmentWrapper();
mostCurrent._panel = new PanelWrapper();
return "";
}
public static String  _map_camerachange(MapFragmentWrapper.CameraPositionWrapper _position) throws Exception{
// Stores zoom, bearing and tilt so a later _map_ready can restore the same view, then refreshes
// labels from the map's current target.
try {
_zoom = _position.getZoom();
_bearing = _position.getBearing();
_tilt = _position.getTilt();
_updatelocation(BA.NumberToString(_map.getCameraPosition().getTarget().getLatitude()),BA.NumberToString(_map.getCameraPosition().getTarget().getLongitude()));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
 };
return "";
}
public static String  _map_ready() throws Exception{
try {
// Runs once the fragment's map is available. It enables the my-location layer and animates the
// camera to the stored position, zoom, bearing and tilt.
_map = mostCurrent._mapfragment.GetMap();
if (_map.IsInitialized()) { 
_map.setMyLocationEnabled(anywheresoftware.b4a.keywords.Common.True);
_cameraposition.Initialize(_latitude,_longitude,(float) (_zoom));
_cameraposition.Initialize2(_latitude,_longitude,(float) (_zoom),(float) (_bearing),(float) (_tilt));
_map.AnimateCamera(_cameraposition.getObject());
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
 };
return "";
}
public static String  _readelevation(String _lat,String _lon,String _folder,String _filename) throws Exception{
try {
// Returns the height sample as text, or "" when the file is missing or the read fails.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_folder,_filename)) { 
double _latvalue = Double.parseDouble(_lat);
double _lonvalue = Double.parseDouble(_lon);
// Row counts down from the tile's north edge. Latitude 40.25 gives 1 - 0.25 = 0.75; -33.9 in tile
// S34 gives (-33.9 + 33) * -1 = 0.9.
float _row = _latvalue >= 0.0
        ? (float) (1.0 - (_latvalue - anywheresoftware.b4a.keywords.Common.Floor(_latvalue)))
        : (float) ((_latvalue - anywheresoftware.b4a.keywords.Common.Ceil(_latvalue)) * -1.0);
// Column counts east from the tile's west edge. Longitude 3.5 gives 0.5; -3.7 in tile W004 gives
// -3.7 + 3 + 1 = 0.3.
float _column = _lonvalue >= 0.0
        ? (float) (_lonvalue - anywheresoftware.b4a.keywords.Common.Floor(_lonvalue))
        : (float) (_lonvalue - anywheresoftware.b4a.keywords.Common.Ceil(_lonvalue) + 1.0);
// byte offset of the 2-byte sample in a 3601x3601 grid, rows from north to south
int _offset = ((int) (_column * 3601.0F) + (int) (_row * 3601.0F) * 3601) * 2;
// The file is opened again on every call, and closed after the read.
_hgtfile.Initialize(_folder,_filename,true);
// Example: row 0.75 and column 0.5 give (1800 + 2700 * 3601) * 2 = 19,449,000.
String _value = BA.NumberToString(_hgtfile.ReadShort(_offset));
_hgtfile.Close();
return _value;
 }else {
return "";
 }
 } 
       catch (Exception e) {
			processBA.setLastException(e);
return "";
 }
}
public static String  _process_globals() throws Exception{
// Resets the process-wide map, camera and file state and creates the wrapper objects the handlers
// later initialize.
_savedtarget = new MapFragmentWrapper.LatLngWrapper();
_savedzoom = 0;
_savedmaptype = 0;
_hgtfile = new RandomAccessFile();
_elevation = "";
_map = new MapFragmentWrapper.GoogleMapWrapper();
_cameraposition = new MapFragmentWrapper.CameraPositionWrapper();
_latitude = 0;
_longitude = 0;
_zoom = 0;
_tilt = 0;
_bearing = 0;
return "";
}
public static String  _updatelocation(String _lat,String _lon) throws Exception{
try {
// Each coordinate text is cut to at most 9 characters.
mostCurrent._lblcentro.setText(_lat.substring(0,Math.min(9,_lat.length()))+","+_lon.substring(0,Math.min(9,_lon.length())));
// The tile name comes from the shortened label text, but the elevation below reads the
// full-precision _lat and _lon.
_hgtfilename = _coordinatestohgtname(mostCurrent._lblcentro.getText());
// The tile counts as available only if its .zip name is listed in main's _tilelist.
if (mostCurrent._main._tilelist.IndexOf(_hgtfilename.replace(".hgt",".zip"))!=-1) { 
// Yellow means a low-resolution file, green means a full file with elevation, and black means the
// listed tile has not been saved.
if (anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._main._savepath,_hgtfilename)) { 
if (anywheresoftware.b4a.keywords.Common.File.Size(mostCurrent._main._savepath,_hgtfilename)<20000000L) { 
_filestatus = mostCurrent._main._lowresfiletext;
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(200,200,0));
 }else {
_filestatus = mostCurrent._main._havefiletext;
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(0,200,0));
_elevation = _readelevation(_lat,_lon,mostCurrent._main._savepath,_hgtfilename);
mostCurrent._lblcentro.setText(mostCurrent._lblcentro.getText()+" ("+_elevation+" "+"m"+")");
 };
 }else {
_filestatus = mostCurrent._main._nofiletext;
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(0,0,0));
 };
mostCurrent._lblarchivo.setText(_hgtfilename+": "+_filestatus);
// Lets the label changes be drawn at once, even while camera events keep arriving.
anywheresoftware.b4a.keywords.Common.DoEvents();
 }else {
// Coordinates outside the tile list only show main's unavailable-zone text; no file is checked.
mostCurrent._lblarchivo.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(0,0,0));
mostCurrent._lblarchivo.setText(mostCurrent._main._unavailablezonetext);
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
 };
return "";
}
/**
 * Waits in a loop while letting queued messages run through DoEvents. The <= test makes it wait at
 * least the given milliseconds, e.g. 60 ms in _activity_create.
 */
public static String  _waitmillis(long _milisegundos) throws Exception{
try {
long _horaunix = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
while (anywheresoftware.b4a.keywords.Common.DateTime.getNow()<=_horaunix+_milisegundos) {
anywheresoftware.b4a.keywords.Common.DoEvents();
 }
 } 
       catch (Exception e) {
			processBA.setLastException(e);
 };
return "";
}
}
