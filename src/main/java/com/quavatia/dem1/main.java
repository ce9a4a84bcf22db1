/*
 * Runs the main screen of an Android app that finds the device's position and downloads the
 * elevation tile for it. It locates the device by GPS and a Wi-Fi lookup, shows latitude,
 * longitude and a reverse-geocoded address, then fetches a one-degree zip tile, unpacks it into a
 * folder under /sdcard and checks the unpacked size. The Android lifecycle methods build a
 * process-wide BA runtime and a per-activity BA, wait for the first real layout, then raise named
 * events such as activity_create, activity_resume and globals, which reach the static underscore
 * methods. Almost all state sits in static fields shared across instances and with the mapita and
 * promo activities, and mostCurrent names the live instance. Network calls are asynchronous: a
 * client tagged CLIENT1, CLIENT2 or CLIENT3 streams its body to a file in a responsesuccess
 * handler, and the matching streamfinish handler reads that file.
 */
package com.quavatia.dem1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.admobwrapper.AdViewWrapper;
import anywheresoftware.b4a.gps.GPS;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.http.HttpClientWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.WebViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;

import com.AB.ABWifi.ABWifi;
import com.AB.ABZipUnzip.ABZipUnzip;

import de.amberhome.AHLocale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements B4AActivity so the runtime can hand menu items to addMenuItem. The static fields keep
 * their values when Android recreates the activity, for example on rotation. The instance fields
 * hold the views and sensors of one instance and are rebuilt in _globals on each creation.
 */
public class main extends Activity implements B4AActivity {
    /**
     * Set false in onCreate and true by WaitForLayout once the layout has a nonzero width. It
     * keeps a pending WaitForLayout from starting afterFirstLayout a second time.
     */
    static boolean afterFirstLayout;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = false;
    /**
     * Set in onCreate and onResume, cleared in onPause. The static handlers dereference it without
     * a null check, so they assume an instance is current when their event arrives.
     */
    public static main mostCurrent;
    /**
     * Weak reference to an instance that was paused without finishing. A later non-first onCreate
     * finishes that instance if it is still alive and is not the new one. onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Built once per process on the first onCreate. It holds the table of subs loaded by
     * loadHtSubs and raises every named event in this class.
     */
    public static BA processBA;
    /**
     * Stays true until activity_create has been raised once. It picks the process setup branch in
     * onCreate and is passed to activity_create as _firsttime, so recreations skip the automatic
     * position check.
     */
    static boolean isFirst = true;
    /**
     * Makes initializeProcessGlobals run its body once per process, even though afterFirstLayout
     * calls it on every creation.
     */
    private static boolean processGlobalsRun = false;
    /**
     * The three client and request pairs serve different jobs: geocode (CLIENT1, address XML), zip
     * (CLIENT2, elevation tile) and list (CLIENT3, news text). Each is re-initialized before every
     * request, so its event prefix selects which responsesuccess handler runs.
     */
    public static HttpClientWrapper _geocodeclient = null;
    public static HttpClientWrapper.HttpUriRequestWrapper _geocoderequest = null;
    public static HttpClientWrapper _zipclient = null;
    public static HttpClientWrapper.HttpUriRequestWrapper _ziprequest = null;
    public static HttpClientWrapper _listclient = null;
    public static HttpClientWrapper.HttpUriRequestWrapper _listrequest = null;
    /**
     * Debounce timer for the coordinate fields. Each text change restarts it, and when it fires
     * once, _timer1_tick geocodes the field contents.
     */
    public static Timer _timer1 = null;
    /**
     * Polls the growing zip file every 25 ms during a download to update the progress bar. It is
     * enabled in _client2_responsesuccess and disabled when the stream finishes.
     */
    public static Timer _progresstimer = null;
    /**
     * Allowed tile names, one per line of the tiles.txt asset. A computed zip name must be found
     * here before any download starts.
     */
    public static List _tilelist = null;
    /**
     * Status label text captured when the zip response arrives. Each progress tick appends "
     * (NN%)" to this text, not to the current label text.
     */
    public static String _contentlengthtext = "";
    /**
     * Content-Length of the zip response kept as text. _timer2_tick parses it back to a double on
     * every tick to work out the percentage.
     */
    public static String _contentlength = "";
    public static String _blobdata = "";
    /**
     * The interface strings from here through _connectionerrortext are empty until activity_create
     * fills them for Spanish, German, Italian or, by default, English. Handlers that run before
     * activity_create would show empty text.
     */
    public static String _fullmodemessage = "";
    public static String _pressdownloadhint = "";
    public static String _gettinglocationtext = "";
    public static String _languagecode = "";
    public static String _unknownaddresstext = "";
    public static String _downloadingprefix = "";
    public static String _notsupportedzonesuffix = "";
    public static String _filenotfoundtext = "";
    public static String _receivedsuffix = "";
    public static String _extractedsuffix = "";
    public static String _corruptsuffix = "";
    public static String _nofiletext = "";
    public static String _havefiletext = "";
    public static String _lowresfiletext = "";
    public static String _unavailablezonetext = "";
    public static String _helptext = "";
    public static String _helpbuttontext = "";
    public static String _yourpositionlabel = "";
    public static String _checkpositiontext = "";
    public static String _latitudelabel = "";
    public static String _longitudelabel = "";
    public static String _addresslabel = "";
    public static String _downloadinlabel = "";
    public static String _downloaddemtext = "";
    public static String _statuslabel = "";
    public static String _starthinttext = "";
    public static String _limitedmodetext = "";
    public static String _fullmodeontext = "";
    public static String _maptext = "";
    public static String _usehinttext = "";
    public static String _needfullmodetext = "";
    public static String _choosemapsourcetext = "";
    public static String _changenotes = "";
    public static String _exitquestiontext = "";
    public static String _yestext = "";
    public static String _notext = "";
    public static String _nointernettext = "";
    public static String _emptytext = "";
    public static String _datatext = "";
    public static String _exittext = "";
    public static String _pressagaintext = "";
    public static String _enablelocationtext = "";
    public static String _loadingmaptext = "";
    public static String _connectionerrortext = "";
    /**
     * Full-precision coordinates of the last GPS or Wi-Fi fix, empty until the first fix.
     * _cmdmapa_click uses their emptiness to decide whether it must locate the device before
     * opening the map.
     */
    public static String _latitudestring = "";
    public static String _longitudestring = "";
    /**
     * After _cmddescargar_click these hold whole degrees: floored, then made positive once the
     * hemisphere letter is taken from the sign.
     */
    public static double _latitudevalue = 0.0;
    public static double _longitudevalue = 0.0;
    /**
     * Holds two different things at different times. During a download it is the zero-padded
     * degree text used in the zip name. Just before mapita starts, it is a copy of the raw
     * latitude or longitude field.
     */
    public static String _latitudetext = "";
    public static String _longitudetext = "";
    /**
     * Absolute download folder, "/sdcard/" plus the folder field. The extraction handler rebuilds
     * this path from the field instead of reading it.
     */
    public static String _savepath = "";
    /**
     * Full mode unlocks the map button. activity_create sets it from the device-ID comparison on
     * every creation, and the ad-dismiss handler can switch it on later.
     */
    public static boolean _fullmode = false;
    public static boolean _adactivated = false;
    /**
     * Folder text that was in place before an incoming coordenadas2 intent replaced it. It is
     * written back into the field when the app exits through the back key.
     */
    public static String _previoussavepath = "";
    /**
     * True when the stored version file did not contain the current version code. The double back
     * press then opens promo once instead of exiting.
     */
    public static boolean _versionchanged = false;
    public static String _filetag = "";
    public static String _lonhemisphere = "";
    public static String _tilefolderpath = "";
    /**
     * Tile file name such as N40W004.zip while downloading. After a successful unzip it is
     * rewritten to the matching .hgt name.
     */
    public static String _zipfilename = "";
    public static String _newsfilename = "";
    public static String _tilebaseurl = "";
    public static String _decodedbaseurl = "";
    public static int _downloadindex = 0;
    /**
     * Index of _zipfilename in _tilelist, or -1 when the tile is not offered.
     */
    public static int _tileindex = 0;
    /**
     * When true, the next GPS or Wi-Fi fix also opens the mapita activity. Only
     * _cmdcomprobar_click sets it back to false.
     */
    public static boolean _locatethenmap = false;
    /**
     * Time of the last first back press. Because it starts at 0, the first press after launch
     * always falls outside the five-second window and only shows the toast.
     */
    public static long _lastpresstime = 0L;
    /**
     * Null until afterFirstLayout runs. onPause checks it so that a pause before the first layout
     * raises no events.
     */
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Cached answers to whether activity_keypress and activity_keyup subs exist. Each is looked up
     * once per instance, on the first key event.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    public Common __c = null;
    /**
     * _globals creates these wrappers on every creation. The ad view and progress bar are added to
     * the activity in code. The others are used straight after LoadLayout("Screen1"), so that
     * layout must supply views of these names.
     */
    public ProgressBarWrapper _progressbar = null;
    public ButtonWrapper _cmdcomprobar = null;
    public ButtonWrapper _cmddescargar = null;
    public LabelWrapper _lblresult = null;
    public EditTextWrapper _txtlatitud = null;
    public EditTextWrapper _txtlongitud = null;
    public EditTextWrapper _txtubicacion = null;
    public ButtonWrapper _cmdayuda = null;
    public EditTextWrapper _txtguardado = null;
    public ImageViewWrapper _imglogo = null;
    public LabelWrapper _label6 = null;
    public LabelWrapper _label7 = null;
    public AdViewWrapper _adview1 = null;
    public LabelWrapper _label1 = null;
    public LabelWrapper _label2 = null;
    public LabelWrapper _label3 = null;
    public LabelWrapper _label4 = null;
    public LabelWrapper _label5 = null;
    public LabelWrapper _label8 = null;
    public WebViewWrapper _webview1 = null;
    public ButtonWrapper _cmdmapa = null;
    public GPS _gps1 = null;
    public ABWifi _abwifi1 = null;
    public ButtonWrapper _button1 = null;
    public mapita _mapita = null;
    public promo _promo = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isFirst) {
            processBA = new BA(getApplicationContext(), null, null, "com.quavatia.dem1", "com.quavatia.dem1.main");
            processBA.loadHtSubs(getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity activity = previousOne.get();
            if (activity != null && activity != this) {
                BA.LogInfo("Killing previous instance (main).");
                activity.finish();
            }
        }
        // requestFeature must be called before setContentView, otherwise Android throws when the
        // feature is requested.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mostCurrent = this;
        // Drops the old activity BA reference so nothing uses the previous instance's BA before
        // afterFirstLayout sets the new one.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // activity_create reads getWidth and getHeight to place buttons and the ad. Layout setup
        // therefore waits for WaitForLayout, which polls every 5 ms until the layout has a size.
        afterFirstLayout = false;
        BA.handler.postDelayed(new WaitForLayout(), 5L);
    }

    /**
     * Runs once the first layout has a size. It builds the activity BA and raises, in order,
     * process globals, globals, activity_create and activity_resume. If another instance became
     * current in the meantime, it does nothing.
     */
    private void afterFirstLayout() {
        if (this == mostCurrent) {
            activityBA = new BA(this, layout, processBA, "com.quavatia.dem1", "com.quavatia.dem1.main");
            processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
            ViewWrapper.lastId = 0;
            _activity = new ActivityWrapper(activityBA, "activity");
            Msgbox.isDismissing = false;
            // Only in shell mode: SHELL is raised on the first creation, then CREATE, and the
            // activity wrapper is rebuilt.
            if (BA.isShellModeRuntimeCheck(processBA)) {
                if (isFirst) {
                    processBA.raiseEvent2(null, true, "SHELL", false);
                }
                processBA.raiseEvent2(null, true, "CREATE", true, "com.quavatia.dem1.main", processBA, activityBA,
                        _activity, Common.Density, mostCurrent);
                _activity.reinitializeForShell(activityBA, "activity");
            }
            // The order matters. Process globals create the HTTP clients and timers, globals
            // create the view wrappers and read the tile list, and activity_create uses both.
            initializeProcessGlobals();
            initializeGlobals();
            BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
            processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
            isFirst = false;
            // Currency is checked again because activity_create can show message boxes and pump
            // events, and the activity may be paused in between.
            if (this == mostCurrent) {
                processBA.setActivityPaused(false);
                BA.LogInfo("** Activity (main) Resume **");
                processBA.raiseEvent(null, "activity_resume");
                // On Honeycomb and later, the options menu is rebuilt through reflection so that
                // items added during activity_create appear. Reflection failures are only printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = false;
        super.onCreateOptionsMenu(menu);
        if (menuItems != null) {
            for (B4AMenuItem bmi : menuItems) {
                MenuItem mi = menu.add(bmi.title);
                if (bmi.drawable != null) {
                    mi.setIcon(bmi.drawable);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        if (bmi.addToBar) {
                            // SHOW_AS_ACTION_IF_ROOM is applied through reflection, only to items
                            // flagged addToBar and only on Honeycomb and later.
                            MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Event names are lower-cased with the runtime's locale, so "Mnu" becomes the
                // event mnu_click.
                mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
            }
            created = true;
        }
        return created;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The event is raised only when a matching sub exists, which avoids a lookup miss on every
        // focus change.
        if (processBA.subExists("activity_windowfocuschanged")) {
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
        }
    }

    public static Class<?> getObject() {
        return main.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (onKeySubExist == null) {
            onKeySubExist = processBA.subExists("activity_keypress");
        }
        if (onKeySubExist) {
            if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return handled;
            }
            if (new HandleKeyDelayed().runDirectly(keyCode)) {
                return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A null result from the sub also counts as handled, so only an explicit false lets the
        // default key-up handling run.
        if (onKeyUpSubExist == null) {
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        }
        if (onKeyUpSubExist) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets GetStartingIntent in activity_resume read the latest
        // coordenadas or coordenadas2 extras rather than the launch intent.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_activity != null) {
            Msgbox.dismiss(true);
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
            processBA.setActivityPaused(true);
            // From here on the static handlers have no current instance, until onResume or the
            // next onCreate sets one.
            mostCurrent = null;
            // An instance paused without finishing is remembered, so a new instance created later
            // can finish it in onCreate.
            if (!activityBA.activity.isFinishing()) {
                previousOne = new WeakReference<>(this);
            }
            Msgbox.isDismissing = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previousOne = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) {
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to processBA, which routes them to whichever wrapper started the request.
        processBA.onActivityResult(requestCode, resultCode, data);
    }

    private static void initializeGlobals() {
        // The globals event reaches _globals, which creates fresh view wrappers for this instance.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    public static boolean isAnyActivityVisible() {
        // True while main, mapita or promo has a current instance, because each clears its
        // mostCurrent on pause.
        return mostCurrent != null || mapita.mostCurrent != null || promo.mostCurrent != null;
    }

    /**
     * Sets the mode, loads the layout, localizes every string and places the views by screen
     * width. It then checks for a version change, adds the ad and the progress bar, requests the
     * news file and, on the first creation, starts locating the device. Any exception from the
     * localization step onward shows the connection error box, even when its cause has nothing to
     * do with the network.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        new Phone.PhoneId();
        // Full mode is on from the start only when the device ID equals the text _codetext decodes
        // here. Otherwise it stays off until the ad-dismiss event.
        if (Phone.PhoneId.GetDeviceId()
                .equals(_codetext("",
                false))) {
            _fullmode = true;
        } else {
            _fullmode = false;
        }
        // The layout must load first, because every view access below goes through the wrappers it
        // binds.
        mostCurrent._activity.LoadLayout("Screen1", mostCurrent.activityBA);
        try {
            // The GPS wrapper registers its events under the GPS prefix, which leads to
            // _gps_locationchanged, and is initialized only on the first creation.
            if (_firsttime) {
                mostCurrent._gps1.Initialize("GPS");
            }
            AHLocale locale = new AHLocale();
            locale.Initialize();
            _languagecode = locale.getLanguage();
            // HONEYCOMB_MR2 is API 13. Older devices get dark-gray field backgrounds and text size
            // 10, newer ones text size 14.
            if (Phone.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB_MR2) {
                mostCurrent._txtlatitud.setColor(Color.DKGRAY);
                mostCurrent._txtlongitud.setColor(Color.DKGRAY);
                mostCurrent._txtubicacion.setColor(Color.DKGRAY);
                mostCurrent._txtguardado.setColor(Color.DKGRAY);
                mostCurrent._txtlatitud.setTextSize(10);
                mostCurrent._txtlongitud.setTextSize(10);
                mostCurrent._txtubicacion.setTextSize(10);
                mostCurrent._txtguardado.setTextSize(10);
            } else {
                mostCurrent._txtlatitud.setTextSize(14);
                mostCurrent._txtlongitud.setTextSize(14);
                mostCurrent._txtubicacion.setTextSize(14);
                mostCurrent._txtguardado.setTextSize(14);
            }
            // Only the exact codes es, de and it get their own text. Any other language code falls
            // through to English, here and in the next two language branches.
            if (_languagecode.equals("es")) {
                _changenotes = "-Algunos bugs resueltos.";
            } else if (_languagecode.equals("de")) {
                _changenotes = "-Einige Bugs behoben.";
            } else if (_languagecode.equals("it")) {
                _changenotes = "-Alcuni bug risolti.";
            } else {
                _changenotes = "-Some bugs solved.";
            }
            if (_languagecode.equals("es")) {
                _fullmodemessage = "MODO COMPLETO ACTIVADO. Ahora puedes descargar datos de cualquier zona soportada, sin moverte de tu localizacion actual, utilizando el visor de mapas disponible o cambiando manualmente la latitud y longitud.";
                _pressdownloadhint = "Pulsa 'Descargar datos DEM' para obtener el archivo";
                _gettinglocationtext = "Obteniendo posici\u00f3n... (activa los datos m\u00f3viles o la wifi para mejores resultados)";
                _unknownaddresstext = "Direcci\u00f3n desconocida";
                _downloadingprefix = "Descargando ";
                _notsupportedzonesuffix = " no corresponde a una zona soportada en este momento.";
                _filenotfoundtext = "Archivo no encontrado.";
                _receivedsuffix = " recibido. Descomprimiendo...";
                _extractedsuffix = " extra\u00eddo. Proceso FINALIZADO!";
                _corruptsuffix = " corrupto. Desc\u00e1rgalo de nuevo.";
                _maptext = "Mapa";
                _loadingmaptext = "Cargando mapa...";
                _helpbuttontext = "Ayuda";
                _connectionerrortext = "DEM1 ha detectado un problema con su conexi\u00f3n de datos. Revise la conectividad de su dispositivo y reinicie DEM1.";
                _helptext = "DEM1 obtiene los datos de elevaci\u00f3n de una cuadr\u00edcula geogr\u00e1fica (en torno a unos 12000 km\u00b2) en formato .hgt compatible, entre otros, con OruxMaps, con una precisi\u00f3n de un segundo de arco (~30 metros). Esto supone un nivel de detalle 9 veces mayor que la disponible hasta la fecha en la mayor parte del mundo (de tres segundos de arco). \n\nFUNCIONAMIENTO: Para que el programa funcione adecuadamente, al momento de ejecutarlo es necesario que el dispositivo tenga posici\u00f3n, aunque sea aproximada, y una conexi\u00f3n, ya sea de datos o wifi (es recomendable wifi para que la descarga de datos sea m\u00e1s r\u00e1pida y no consuma ancho de banda de tu tarifa de datos). Una vez descargado el archivo con las alturas, se puede utilizar offline con tu programa GPS favorito. \n\nLos datos se descargan en funci\u00f3n de la latitud y longitud detectadas. La direcci\u00f3n geocodificada es meramente orientativa, para que el usuario se haga una idea aproximada de si la latitud y longitud no son disparatadas. \n\nMODO COMPLETO: El programa permite, adem\u00e1s, buscar f\u00e1cilmente la posici\u00f3n deseada en un mapa, o bien introducir manualmente una latitud y longitud, obtener nuestra direcci\u00f3n por geocodificaci\u00f3n inversa y descargar los datos de alturas de la zona deseada. Para activar estas caracter\u00edsticas es necesario hacer tap sobre el banner publicitario.\n\nNOTA LEGAL: Los archivos de alturas de Espa\u00f1a han sido convertidos e interpolados por el autor a partir de datos ASCII MDT05 del PNOA. \u00a9INSTITUTO GEOGR\u00c1FICO NACIONAL DE ESPA\u00d1A. Datos de alturas de Estados Unidos cortes\u00eda de NASA/NGA/USGS. Datos del resto del mundo convertidos y refinados a partir de fuentes ASTER GDEM, que es un producto de METI y NASA";
                _yourpositionlabel = "Tu posici\u00f3n";
                _checkpositiontext = "Comprobar posici\u00f3n";
                _latitudelabel = "Latitud";
                _longitudelabel = "Longitud";
                _addresslabel = "Direcci\u00f3n";
                _downloadinlabel = "Descarga en";
                _downloaddemtext = "Descargar datos DEM";
                _statuslabel = "Estado";
                _starthinttext = "Pulsa 'Comprobar posici\u00f3n' para empezar";
                _limitedmodetext = "MODO LIMITADO. Pulsa la publicidad para activar el modo completo";
                _fullmodeontext = "MODO COMPLETO ACTIVADO";
                _usehinttext = "Uso: centra el mapa en la zona deseada y pulsa Atr\u00e1s.";
                _nofiletext = "No tienes este archivo";
                _havefiletext = "Ya tienes este archivo";
                _lowresfiletext = "Tienes este archivo, pero a una resoluci\u00f3n inferior a la de DEM1";
                _unavailablezonetext = "Zona no disponible actualmente";
                _needfullmodetext = "Para utilizar el mapa y las dem\u00e1s funciones del modo completo, pulsa la publicidad";
                _choosemapsourcetext = "Elija una fuente de mapas";
                _exitquestiontext = "\u00bfDesea salir de DEM1?";
                _yestext = "";
                _notext = "";
                _nointernettext = "Este programa necesita conexi\u00f3n a Internet. \u00bfDesea activar la conexi\u00f3n wifi, la conexi\u00f3n de datos o salir del programa?";
                _emptytext = "";
                _datatext = "Datos";
                _exittext = "Salir";
                _pressagaintext = "Pulse otra vez para salir";
                _enablelocationtext = "Habilite la ubicaci\u00f3n de Google o de redes inal\u00e1mbricas en Ajustes";
            } else if (_languagecode.equals("de")) {
                _fullmodemessage = "VOLLST\u00c4NDER MODUS AKTIVIERT. Jetzt k\u00f6nnen Sie die Daten aus allen unterst\u00fctzen Zonen herunterladen ohne sich von Ihrer aktuellen Position zu entfernen, indem Sie den verf\u00fcgbaren Kartensucher benutzen oder indem Sie manuell den L\u00e4ngen-/Breitengrad ver\u00e4ndern.";
                _pressdownloadhint = "Dr\u00fccken Sie 'Herunterladen der DEM-Daten', um die Datei zu erhalten";
                _gettinglocationtext = "Bezug der Position... (aktivieren Sie die mobilen Date oder Wifi f\u00fcr f\u00fcr bessere Ergebnisse)";
                _unknownaddresstext = "Unbekannte Position";
                _downloadingprefix = "Herunterladen ";
                _notsupportedzonesuffix = " Stimmt aktuell mit keiner unterst\u00fctzten Zone \u00fcberein";
                _filenotfoundtext = "Datei nicht gefunden.";
                _receivedsuffix = " Erhalten. Entpacken...";
                _extractedsuffix = " Entpackt. Prozess BEENDET!";
                _corruptsuffix = " Fehler. Laden Sie nochmals herunter.";
                _maptext = "Karte";
                _loadingmaptext = "L\u00e4dt Karte...";
                _helpbuttontext = "Hilfe";
                _connectionerrortext = "DEM1 hat ein Problem mit Ihrer Datenverbindung entdeckt. \u00dcberpr\u00fcfen Sie die Verbindung Ihres Ger\u00e4ts und starten Sie DEM1 neu.";
                _helptext = "DEM1 erh\u00e4lt die H\u00f6hendaten eines geographischen Quadrats (auf rund 12000 km\u00b2) im Format .hgt, kompatibel u. a. mit OruxMaps, mit der Pr\u00e4zision einer Bogensekunde (~30 Meter). Dies stellt einen Detaillierungsgrad dar, der 9 Mal gr\u00f6\u00dfer ist als der bisher im gr\u00f6\u00dften Teil der Welt vef\u00fcgbare (von 3 Bogensekunden)\n\nFUNKTIONSWEISE: Damit das Programm richtig funktioniert, ist es notwendig, dass bei Ausf\u00fchrung des Programms das Ger\u00e4t \u00fcber die Position verf\u00fcgt - wenn auch ann\u00e4hernd - und \u00fcber eine Verbindung - entweder mobile Daten oder Wifi (es wird empfohlen, Wifi zu verwenden, damit das Herunterladen der Daten schneller funktioniert und nicht die Bandbreite Ihres Datentarifs verbraucht wird). Sobald die Datei mit den H\u00f6hen heruntergeladen wurde, kann man sie offline benutzen mit dem bevorzugten GPS Programm.\n\nDie Daten werden bezogen auf den festgestellten L\u00e4ngen-/Breitengrad heruntergeladen. \n\nDie geocodierte Adresse ist rein orientativ, damit der Benutzer eine ungef\u00e4hre Idee davon erh\u00e4lt, ob die L\u00e4ngen-/Breitengrade v\u00f6lliger Unsinn SinD.\n\nVOLLST\u00c4NDIGER MODUS: Das Programm erlaubt au\u00dferdem, die gew\u00fcnschte Position auf einer Karte leicht zu finden oder auch manuell einen L\u00e4ngen-/Breitengrad einzugeben, unsere Adresse \u00fcber umgekehrte Geocodierung zu erhalten und die H\u00f6hendaten der gew\u00fcnschten Zone herunterzuladen. Um diese Merkmale zu aktivieren ist es notwendig, dass Sie auf das Werbebanner klicken.\n\nRECHTLICHER HINWEIS: Die Dateien der H\u00f6hen von Spanien sind vom Autor konvertiert und interpoliert worden ausgehend von Daten ASCII MDT05 des PNOA. \u00a9INSTITUTO GEOGR\u00c1FICO NACIONAL DE ESPA\u00d1A. Daten der H\u00f6hen der USA  wurden zur Verf\u00fcgung gestellt von NASA/NGA/USGS. Daten der restlichen Welt konvertiert und verfeinert ausgehend von Quellen ASTER GDEM, Produkt von METI und NASA.";
                _yourpositionlabel = "Ihre Position";
                _checkpositiontext = "\u00dcberpr\u00fcfen der Position";
                _latitudelabel = "Breitengrad";
                _longitudelabel = "L\u00e4ngengrad";
                _addresslabel = "Adresse";
                _downloadinlabel = "Herunterladen nach";
                _downloaddemtext = "Herunterladen der DEM-Daten";
                _statuslabel = "Status";
                _starthinttext = "Dr\u00fccken Sie\u00b4\u00dcberpr\u00fcfen der Position zum Startenn";
                _limitedmodetext = "LIMITIERTER MODUS. Klicken Sie auf die Werbung, um den vollst\u00e4ndigen Modus zu aktivieren";
                _fullmodeontext = "VOLLST\u00c4NDIGER MODUS AKTIVIERT";
                _usehinttext = "Zentrieren Sie die Karte auf die gew\u00fcnschte Zone und dr\u00fccken Sie Zur\u00fcck.";
                _nofiletext = "Sie haben diese Datei nicht";
                _havefiletext = "Sie haben diese Datei bereits";
                _lowresfiletext = "Sie haben diese Datei, aber mit einer geringeren Aufl\u00f6sung als die von DEM1";
                _unavailablezonetext = "Diese Zone ist aktuell nicht verf\u00fcgbar";
                _needfullmodetext = "Um die Karte und die anderen Funktionen des vollst\u00e4ndigen Modus zu benutzen, dr\u00fccken Sie auf Werbung";
                _choosemapsourcetext = "W\u00e4hlen Sie eine Quelle an Karten aus";
                _exitquestiontext = "Wollen Sie DEM1 verlassen?";
                _yestext = "";
                _notext = "Nein";
                _nointernettext = "Dieses Programm ben\u00f6tigt eine Internetverbindung. Wollen Sie Wifi aktivieren, Mobile Daten aktivieren oder das Programm verlassen?";
                _emptytext = "";
                _datatext = "Mobile Daten";
                _exittext = "Programm verlassen";
                _pressagaintext = "Klicken Sie nochmals, um das Programm zu verlassen";
                _enablelocationtext = "Aktivieren Sie den Standort \u00fcber Google oder \u00fcber kabelloses Netzwerk unter Einstellungen";
            } else if (_languagecode.equals("it")) {
                _fullmodemessage = "MODALIT\u00c0 COMPLETA. Ora \u00e8 possibile scaricare qualsiasi area supportata, senza lasciare la posizione corrente, utilizzando il visualizzatore disponibile mappa o modificare manualmente la latitudine e la longitudine.";
                _pressdownloadhint = "Fare clic su 'Scarica DEM dati' per accedere al file";
                _gettinglocationtext = "Ottenere posizione ... (Active dati mobile o Wi-Fi per ottenere i migliori risultati)";
                _unknownaddresstext = "Indirizzo sconosciuto";
                _downloadingprefix = "Download ";
                _notsupportedzonesuffix = " corrisponde ad una zona non supportata in questo momento.";
                _filenotfoundtext = "File non trovato.";
                _receivedsuffix = " ricevuto. Decompressione...";
                _extractedsuffix = " estratta. Processo COMPLETATO!";
                _corruptsuffix = " corrotta. Si prega di scaricare di nuovo.";
                _maptext = "Map";
                _loadingmaptext = "Mappa in fase di caricamento...";
                _helpbuttontext = "Guida";
                _connectionerrortext = "DEM1 ha rilevato un problema con la connessione dati. Verificare la connettivit\u00e0 del dispositivo e riavviare DEM1.";
                _helptext = "Questa applicazione ottiene i dati di elevazione di una griglia geografica (circa circa 12000 km\u00b2) in HGT formato, con una precisione di un secondo d'arco (~ 30 metri). Questo implica un livello di dettaglio 9 volte superiore a quello disponibile ad oggi la maggior parte del mondo (de tre secondi d'arco). \n\nFUNZIONAMENTO: Per rendere il programma funziona correttamente quando viene eseguito \u00e8 necessario che il dispositivo di avere la posizione, anche se approssimativa, e una connessione, dati o wifi (si consiglia wifi). Una volta scaricato il file, pu\u00f2 essere utilizzato fuori de linea con il vostro programma preferito GPS.\n\nI dati vengono scaricati secondo la latitudine e la longitudine rilevata. L'indirizzo geocodificato \u00e8 semplicemente un manuale per l'utente per avere un'idea sul fatto che la latitudine e la longitudine non sono pazzi.\n\nMODALIT\u00c0 COMPLETA: Il programma permette inoltre di ricercare facilmente nella posizione desiderata su una mappa, oppure immettere manualmente una latitudine e longitudine, ottenere il nostro indirizzo per la geocodifica inversa e scaricare dati da altezze dell'area di riferimento. Per attivare queste funzioni \u00e8 necessario toccare il banner publicitario.\n\nAVVISO: Le altezze dei file di Spagna sono stati convertiti e interpolati dall'autore dai  dati MDT05 ASCII dell PNOA. \u00a9 INSTITUTO GEOGR\u00c1FICO NACIONAL DE ESPA\u00d1A. Fatti altezze d'egli Stati Uniti: NASA / SNG / USGS. Resto di Mondo: datos convertiti e raffinatos da gli autore. Fonti ASTER GDEM, che \u00e8 un prodotto di METI e NASA.";
                _yourpositionlabel = "La tua posizione";
                _checkpositiontext = "Controllare posizione";
                _latitudelabel = "Latitudine";
                _longitudelabel = "Lunghezza";
                _addresslabel = "Indirizzo";
                _downloadinlabel = "Scaricamento al ";
                _downloaddemtext = "Scarica DEM dati";
                _statuslabel = "Stato";
                _starthinttext = "Fare clic su 'Controllare la posizione' per cominciare";
                _limitedmodetext = "MODO LIMITATO. Premere la pubblicit\u00e0 per alla modalit\u00e0 estesa";
                _fullmodeontext = "MODALIT\u00c0 COMPLETA ATTIVATA.";
                _usehinttext = "Centrare la mappa per l'area desiderata e premere Indietro.";
                _nofiletext = "Non hanno questo file";
                _havefiletext = "Hai gi\u00e0 questo file";
                _lowresfiletext = "Avere questo file, ma con una risoluzione inferiore a quella DEM1";
                _unavailablezonetext = "Zona non disponibile";
                _needfullmodetext = "Per utilizzare la mappa e altre funzioni del modo intero, premere la pubblicit\u00e0";
                _choosemapsourcetext = "Scegli una fonti di mappa";
                _exitquestiontext = "";
                _yestext = "";
                _notext = "";
                _nointernettext = "Questo programma richiede una connessione a internet. Vuoi attivare il wifi, connessione dati o uscire dal programma?";
                _emptytext = "";
                _datatext = "Dati";
                _exittext = "Uscire";
                _pressagaintext = "Premere di nuovo per uscire";
                _enablelocationtext = "Attiva localizzazione di Google o le reti wireless in Impostazioni";
            } else {
                _fullmodemessage = "FULL MODE ON. Now you can download data of any supported zone, without leaving your current location, using the map visor or manually changing the latitude and longitude";
                _pressdownloadhint = "Press 'Download DEM data' to obtain the file";
                _gettinglocationtext = "Getting location ... (activate mobile data or wifi for better results)";
                _unknownaddresstext = "Unknown location";
                _downloadingprefix = "Downloading ";
                _notsupportedzonesuffix = " isn't into the present supported zones.";
                _filenotfoundtext = "File not found.";
                _receivedsuffix = " received. Unzipping...";
                _extractedsuffix = " extracted. SUCCESS!";
                _corruptsuffix = " corrupt. Please download it again.";
                _maptext = "Map";
                _loadingmaptext = "Loading map...";
                _helpbuttontext = "Help";
                _connectionerrortext = "DEM1 has detected problems with your connectivity. Check it in your phone and restart DEM1.";
                _helptext = "DEM1 gets the elevation data of a geographical grid (about 4700 sq.mi.) in .hgt format, supported, among others, by the OruxMaps map viewer and GPS navigator, with an accuracy of one arcsecond (~100 feet). This implies a level of detail 9 times greater than the usually downloadable to the most part of the world (three arcseconds).\n\nUSE: For the program to work properly, it needs to know your location, albeit approximate, and a data or wifi connection (wifi is recommended for better download rate and bandwidth saving). After downloading the elevation file, it can be used offline with your favorite GPS program. \n\nThe data is downloaded according to the latitude and longitude detected. Geocoded address is merely a guide for the user to get an idea about whether the latitude and longitude values represent.\n\nFULL MODE: The program also allows you to easily search the desired location using a map, or manually enter a latitude and longitude, get your address by reverse geocoding and download the data suitable to that specific area. To activate this features is necessary to tap on the banner.\n\nLEGAL NOTE: The Spanish heights have been converted and interpolated by the author from the PNOA MDT05 ASCII data. \u00a9NATIONAL GEOGRAPHIC INSTITUTE of SPAIN. U.S. elevation data courtesy of NASA/NGA/USGS. Data of the rest of the World converted and refined from ASTER GDEM, which is a product of METI and NASA";
                _yourpositionlabel = "Your position";
                _checkpositiontext = "Check position";
                _latitudelabel = "Latitude";
                _longitudelabel = "Longitude";
                _addresslabel = "Address";
                _downloadinlabel = "Download in";
                _downloaddemtext = "Download DEM data";
                _statuslabel = "Status";
                _starthinttext = "Press 'Check position' to start";
                _limitedmodetext = "LIMITED MODE. Press the ad to activate full mode";
                _fullmodeontext = "FULL MODE ON";
                _usehinttext = "Use: center the map in desired zone and press Back.";
                _nofiletext = "You don't have this file";
                _havefiletext = "You have this file";
                _lowresfiletext = "You have this file, but with lesser resolution than DEM1's";
                _unavailablezonetext = "Not available area at the moment";
                _needfullmodetext = "To use the map and the rest of functions of full mode, tap over the pub";
                _choosemapsourcetext = "Select a maps source";
                _exitquestiontext = "\u00bfExit from DEM1?";
                _yestext = "Yes";
                _notext = "";
                _nointernettext = "This program needs an active Internet connection. Do you want to activate WiFi, mobile data or exit?";
                _emptytext = "";
                _datatext = "Data";
                _exittext = "Exit";
                _pressagaintext = "Press again to exit";
                _enablelocationtext = "Please enable Google location or wireless networks in Settings";
            }
            // Puts the localized texts into the layout views. This must follow the language block,
            // which filled these fields.
            mostCurrent._label1.setText(_yourpositionlabel);
            mostCurrent._cmdcomprobar.setText(_checkpositiontext);
            mostCurrent._label4.setText(_latitudelabel);
            mostCurrent._label5.setText(_longitudelabel);
            mostCurrent._label6.setText(_addresslabel);
            mostCurrent._label2.setText(_downloadinlabel);
            mostCurrent._cmddescargar.setText(_downloaddemtext);
            mostCurrent._label3.setText(_statuslabel);
            mostCurrent._lblresult.setText(_starthinttext);
            mostCurrent._cmdmapa.setText(_maptext);
            // Places the help button flush right: left equals activity width minus button width.
            mostCurrent._cmdayuda.setLeft(mostCurrent._activity.getWidth()
                    - mostCurrent._cmdayuda.getWidth());
            // Sizes buttons as fractions of the screen and centers them. At width 1000 px: Check
            // is 700 and Map 200, Check's left is round(500 − 350) − 100 = 50, Map's left is 50 +
            // 700 = 750, so the pair spans 50 to 950. Download is 900 wide at left round(500 −
            // 450) = 50.
            mostCurrent._cmdcomprobar.setWidth((int) (mostCurrent._activity.getWidth() * 0.7));
            mostCurrent._cmdmapa.setWidth((int) (mostCurrent._activity.getWidth() * 0.2));
            mostCurrent._cmddescargar.setWidth((int) (mostCurrent._activity.getWidth() * 0.9));
            mostCurrent._cmdcomprobar.setLeft((int) (Common.Round(mostCurrent._activity.getWidth() / 2.0
                    - mostCurrent._cmdcomprobar.getWidth() / 2.0) - mostCurrent._cmdmapa.getWidth() / 2.0));
            mostCurrent._cmdmapa.setLeft(mostCurrent._cmdcomprobar.getLeft()
                    + mostCurrent._cmdcomprobar.getWidth());
            mostCurrent._cmdmapa.setTop(mostCurrent._cmdcomprobar.getTop());
            mostCurrent._cmddescargar.setLeft((int) Common.Round(mostCurrent._activity.getWidth() / 2.0
                    - mostCurrent._cmddescargar.getWidth() / 2.0));
            // The address field fills the width right of its label, for example 1000 − 200 − 10 =
            // 790 px for a 200 px label at left 10. The folder field below is sized the same way
            // against label7.
            mostCurrent._txtubicacion.setWidth(mostCurrent._activity.getWidth()
                    - mostCurrent._label6.getWidth() - mostCurrent._label6.getLeft());
            // Restores the folder last saved by _activity_pause from the file ruta in the default
            // external directory.
            if (File.Exists(File.getDirDefaultExternal(), "ruta")) {
                mostCurrent._txtguardado.setText(File.ReadString(File.getDirDefaultExternal(), "ruta"));
            }
            mostCurrent._txtguardado.setWidth(mostCurrent._activity.getWidth()
                    - mostCurrent._label7.getWidth() - mostCurrent._label7.getLeft());
            mostCurrent._lblresult.setWidth(mostCurrent._activity.getWidth());
            // The ad is added at 0,0 with a size of 320×50 dip, then moved so it is centered and
            // its bottom meets the activity's bottom. On a 1080×1920 screen with a 960×150 px ad,
            // it lands at left 60 and top 1770.
            mostCurrent._adview1.Initialize(mostCurrent.activityBA, "Ad", "");
            mostCurrent._activity.AddView(mostCurrent._adview1.getObject(), Common.DipToCurrent(0),
                    Common.DipToCurrent(0), Common.DipToCurrent(320), Common.DipToCurrent(50));
            int _padleft = (int) Common.Round((mostCurrent._activity.getWidth()
                    - mostCurrent._adview1.getWidth()) / 2.0);
            int _padtop = (int) Common.Round((mostCurrent._activity.getHeight()
                    - mostCurrent._adview1.getHeight()) / 1.0);
            mostCurrent._adview1.setLeft(_padleft);
            mostCurrent._adview1.setTop(_padtop);
            mostCurrent._adview1.LoadAd();
            // label8 spans the full width just above the ad and starts with the limited-mode
            // notice.
            mostCurrent._label8.setWidth(mostCurrent._activity.getWidth());
            mostCurrent._label8.setTop(mostCurrent._adview1.getTop()
                    - mostCurrent._label8.getHeight());
            mostCurrent._label8.setText(_limitedmodetext);
            _savepath = "/sdcard/" + mostCurrent._txtguardado.getText();
            // Reads this package's version code and name to decide whether to show the change
            // notes.
            PackageManagerWrapper _mypackagemanager = new PackageManagerWrapper();
            String _myappcode = BA.NumberToString(_mypackagemanager.GetVersionCode("com.quavatia.dem1"));
            String _myappname = _mypackagemanager.GetVersionName("com.quavatia.dem1");
            // On first install the version file is created by opening it in append mode and
            // closing it, then given an initial marker. That marker makes the check below fire
            // once.
            if (!File.Exists(File.getDirDefaultExternal(), "version")) {
                File.OpenOutput(File.getDirDefaultExternal(), "version", true).Close();
                File.WriteString(File.getDirDefaultExternal(), "version", "INSTALAC1");
            }
            // Opening and closing the file throws when it cannot be read, and the catch then shows
            // the connection error.
            File.OpenInput(File.getDirDefaultExternal(), "version").Close();
            // If the stored text does not contain the current version code, the change notes are
            // shown, the code is stored, and the flag is set so the next back-exit opens promo.
            if (!File.GetText(File.getDirDefaultExternal(), "version").contains(_myappcode)) {
                Common.Msgbox(_myappname + ":\n" + _changenotes, "", mostCurrent.activityBA);
                File.OpenOutput(File.getDirDefaultExternal(), "version", true).Close();
                File.WriteString(File.getDirDefaultExternal(), "version", _myappcode);
                _versionchanged = true;
            } else {
                _versionchanged = false;
            }
            // The progress bar sits right under the status label, full width and 10 dip high. Its
            // background is transparent and it stays hidden until a zip response arrives.
            mostCurrent._progressbar.Initialize(mostCurrent.activityBA, "ProgressBar1");
            mostCurrent._activity.AddView(mostCurrent._progressbar.getObject(), 0,
                    mostCurrent._lblresult.getTop() + mostCurrent._lblresult.getHeight(),
                    Common.PerXToCurrent(100.0F, mostCurrent.activityBA), Common.DipToCurrent(10));
            mostCurrent._progressbar.setColor(Color.TRANSPARENT);
            mostCurrent._progressbar.setVisible(false);
            // Picks the news file for the language and requests it. _procesatxt_streamfinish shows
            // it only when its size differs from the last copy shown.
            if (_languagecode.equals("es")) {
                _newsfilename = "novas_es.txt";
            } else if (_languagecode.equals("de")) {
                _newsfilename = "novas_de.txt";
            } else if (_languagecode.equals("it")) {
                _newsfilename = "novas_it.txt";
            } else {
                _newsfilename = "novas_en.txt";
            }
            _fetchnews(_newsfilename);
            // On the first creation only, position lookup starts at once as if Check position had
            // been pressed.
            if (_firsttime) {
                _cmdcomprobar_click();
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.Msgbox(_connectionerrortext, "", mostCurrent.activityBA);
        }
        return "";
    }

    /**
     * Handles only Back; other keys return false so the default handling runs. The first press
     * shows a toast, stamps the time and returns true, which consumes it. A second press within
     * the window returns false, which makes HandleKeyDelayed finish this activity.
     */
    public static boolean _activity_keypress(int _keycode) throws Exception {
        boolean handled = false;
        if (_keycode == KeyEvent.KEYCODE_BACK) {
            // A second back press within five seconds leaves the app
            if (DateTime.getNow() - _lastpresstime < 5000L) {
                // After a version change, the second press opens promo once after 500 ms of pumped
                // events and clears the flag, so the next double press exits normally.
                if (_versionchanged) {
                    _waitmillis(500L);
                    mostCurrent._activity.Invalidate();
                    Common.StartActivity(mostCurrent.activityBA, promo.getObject());
                    mostCurrent._activity.Invalidate();
                    _versionchanged = false;
                } else {
                    // Stops GPS and restores any folder text replaced by a coordenadas2 intent
                    // before exiting.
                    mostCurrent._gps1.Stop();
                    if (!_previoussavepath.equals("")) {
                        mostCurrent._txtguardado.setText(_previoussavepath);
                    }
                    int remaining = 1000000;
                    while (remaining > 0) {
                        remaining--;
                        Common.ExitApplication();
                    }
                }
            } else {
                Common.ToastMessageShow(_pressagaintext, true);
                _lastpresstime = DateTime.getNow();
                handled = true;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Saves the folder text to the file ruta, which activity_create reads back, and stops GPS.
     * Errors are only recorded.
     */
    public static String _activity_pause(boolean _userclosed) throws Exception {
        try {
            File.WriteString(File.getDirDefaultExternal(), "ruta", mostCurrent._txtguardado.getText());
            mostCurrent._gps1.Stop();
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Reloads the ad, then reads coordinates from the starting intent. coordenadas carries
     * "lat,lon", for example "40.4168,-3.7038": the comma is at 7, giving "40.4168" and "-3.7038".
     * coordenadas2 carries "lat,lon,folder". Without a comma, substring(0, -1) throws and the
     * connection error box is shown.
     */
    public static String _activity_resume() throws Exception {
        try {
            mostCurrent._adview1.LoadAd();
            IntentWrapper _startingintent = mostCurrent._activity.GetStartingIntent();
            Common.Log(BA.ObjectToString(_startingintent));
            if (_startingintent.HasExtra("coordenadas")) {
                String coordinates = BA.ObjectToString(_startingintent.GetExtra("coordenadas"));
                int _comapos = coordinates.indexOf(",");
                mostCurrent._txtlatitud.setText(coordinates.substring(0, _comapos));
                mostCurrent._txtlongitud.setText(coordinates.substring(_comapos + 1, coordinates.length()));
                mostCurrent._lblresult.setText(_pressdownloadhint);
            } else if (_startingintent.HasExtra("coordenadas2")) {
                String coordinates = BA.ObjectToString(_startingintent.GetExtra("coordenadas2"));
                int _comapos = coordinates.indexOf(",");
                // The second comma is searched after the first one. For "40.4,-3.7,dem/" the
                // commas are at 3 and 8, so latitude is "40.4", longitude "-3.7" and the folder
                // "dem/".
                int _comapos2 = coordinates.indexOf(",", _comapos + 1);
                mostCurrent._txtlatitud.setText(coordinates.substring(0, _comapos));
                mostCurrent._txtlongitud.setText(coordinates.substring(_comapos + 1, _comapos2));
                String _folder = coordinates.substring(_comapos2 + 1, coordinates.length());
                // The intent's folder is accepted only if it resolves inside /sdcard. The current
                // folder text is kept first so the exit path can restore it.
                if (_isinsidesdcard(_folder)) {
                    _previoussavepath = mostCurrent._txtguardado.getText();
                    mostCurrent._txtguardado.setText(_folder);
                }
                mostCurrent._lblresult.setText(_pressdownloadhint);
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.Msgbox(_connectionerrortext, "", mostCurrent.activityBA);
        }
        return "";
    }

    /**
     * Canonical paths resolve "." and ".." and links, so "maps/../dem" becomes /sdcard/dem and
     * passes, while "../data" falls outside and fails. Comparing against base plus separator keeps
     * a sibling such as /sdcard2 from matching. An I/O error during resolution yields false.
     */
    private static boolean _isinsidesdcard(String _folder) {
        try {
            String base = new java.io.File("/sdcard").getCanonicalPath();
            String target = new java.io.File("/sdcard", _folder).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + java.io.File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Closing the ad's full screen turns on full mode and enables the coordinate fields.
     * activity_create recomputes _fullmode on every creation, so this unlock lasts only until the
     * activity is created again.
     */
    public static String _ad_adscreendismissed() throws Exception {
        try {
            Common.Log("screen dismissed");
            mostCurrent._txtlatitud.setEnabled(true);
            mostCurrent._txtlongitud.setEnabled(true);
            _fullmode = true;
            Common.Msgbox(_fullmodemessage, "INFO", mostCurrent.activityBA);
            mostCurrent._label8.setText(_fullmodeontext);
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Logs the error code and asks for a new ad at once.
     */
    public static String _ad_failedtoreceivead(String _errorcode) throws Exception {
        try {
            Common.Log("failed: " + _errorcode);
            mostCurrent._adview1.LoadAd();
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    public static String _ad_receivead() throws Exception {
        try {
            Common.Log("received");
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    public static String _adview1_presentscreen() throws Exception {
        return "";
    }

    public static String _adview1_requestfocus() throws Exception {
        return "";
    }

    // Replaces each character found in one lookup list by the entry at the same index of the other list
    public static String _swapdigits(String _value, boolean _forward) throws Exception {
        List _fromlist = new List();
        List _tolist = new List();
        if (_forward) {
            _fromlist.Initialize2(Common.ArrayToList(new String[]{"", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", "1", "2", "3", "4", "5",
                    "6", "7", "8", "9"}));
            _tolist.Initialize2(Common.ArrayToList(new String[]{"", "", "", "", "", "", "", "", "9", "", "8",
                    "", "4", "7", "", "6", "", "3", "2", "0", "", "", "", "", "", "", "", "", "1", "", "",
                    "", "", "", "", "5"}));
        } else {
            _fromlist.Initialize2(Common.ArrayToList(new String[]{"", "", "", "", "", "", "", "", "9", "", "8", "",
                    "4", "7", "", "6", "", "3", "2", "0", "", "", "", "", "", "", "", "", "1", "", "", "",
                    "", "", "", "5"}));
            _tolist.Initialize2(Common.ArrayToList(new String[]{"", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", "1", "2", "3", "4",
                    "5", "6", "7", "8", "9"}));
        }
        double lastIndex = _value.length() - 1;
        String result = "";
        for (double position = 0.0; position <= lastIndex; position = 0.0 + position + 1.0) {
            String character = _value.substring((int) position, (int) (1.0 + position));
            double found = _fromlist.IndexOf(character);
            if (found != -1.0) {
                character = BA.ObjectToString(_tolist.Get((int) found));
            }
            result = result + character;
        }
        return result;
    }

    /**
     * Streams the geocode response into geocode.xml in the internal cache. When the stream ends,
     * MuestraDireccion_StreamFinish is raised with the same task id.
     */
    public static String _client1_responsesuccess(HttpClientWrapper.HttpResponeWrapper _response, int _taskid) throws Exception {
        try {
            _response.GetAsynchronously(processBA, "MuestraDireccion",
                    File.OpenOutput(File.getDirInternalCache(), "geocode.xml", false).getObject(), true, _taskid);
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Starts streaming the zip into the internal cache under _zipfilename, then arms the 25 ms
     * progress timer. The current label text and the response's content length are saved for
     * _timer2_tick, which works out the percentage from the cache file's size.
     */
    public static String _client2_responsesuccess(HttpClientWrapper.HttpResponeWrapper _response, int _taskid) throws Exception {
        try {
            _response.GetAsynchronously(processBA, "ExtraeArchivoZIP",
                    File.OpenOutput(File.getDirInternalCache(), _zipfilename, false).getObject(), true, _taskid);
            _progresstimer.setEnabled(false);
            _contentlengthtext = mostCurrent._lblresult.getText();
            mostCurrent._progressbar.setVisible(true);
            mostCurrent._progressbar.setProgress(0);
            // The timer is disabled and re-initialized for each download, so a timer left over
            // from an earlier download cannot tick with stale values.
            _progresstimer.Initialize(processBA, "TIMER2", 25L);
            _progresstimer.setEnabled(true);
            _contentlength = BA.NumberToString(_response.getContentLength());
            Common.DoEvents();
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Writes the news file into the default external directory, where _procesatxt_streamfinish
     * compares it with the copy shown last.
     */
    public static String _client3_responsesuccess(HttpClientWrapper.HttpResponeWrapper _response, int _taskid) throws Exception {
        try {
            _response.GetAsynchronously(processBA, "ProcesaTXT",
                    File.OpenOutput(File.getDirDefaultExternal(), _newsfilename, false).getObject(), true, _taskid);
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    public static String _cmdayuda_click() throws Exception {
        Common.Msgbox(_helptext, _helpbuttontext, mostCurrent.activityBA);
        return "";
    }

    /**
     * Starts a GPS request with no minimum time or distance and a Wi-Fi location lookup in
     * parallel. Whichever reports first fills the fields and stops GPS. If both report, the later
     * one overwrites the fields. Clearing _locatethenmap keeps these fixes from opening the map.
     */
    public static String _cmdcomprobar_click() throws Exception {
        try {
            _locatethenmap = false;
            mostCurrent._adview1.LoadAd();
            mostCurrent._lblresult.setText(_gettinglocationtext);
            mostCurrent._gps1.Start(processBA, 0L, 0.0F);
            mostCurrent._abwifi1.ABGetLocation(processBA, "WIFI1");
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.Msgbox(_connectionerrortext, "", mostCurrent.activityBA);
        }
        return "";
    }

    /**
     * Normalizes the folder, parses the coordinates, builds the tile name, checks it against the
     * tile list and starts the download. Empty or non-numeric coordinates make parseDouble throw,
     * and the catch shows the connection error.
     */
    public static String _cmddescargar_click() throws Exception {
        try {
            mostCurrent._adview1.LoadAd();
            // A folder without a trailing slash gets one, so "dem" becomes "dem/". A folder that
            // already ends with "/" has every "//" collapsed while the text still ends with "//",
            // so "a//b//" becomes "a/b/".
            if (mostCurrent._txtguardado.getText().length() > 0) {
                if (!mostCurrent._txtguardado.getText().endsWith("/")) {
                    mostCurrent._txtguardado.setText(mostCurrent._txtguardado.getText() + "/");
                } else {
                    while (mostCurrent._txtguardado.getText().endsWith("//")) {
                        mostCurrent._txtguardado.setText(mostCurrent._txtguardado.getText().replace("//", "/"));
                    }
                }
            }
            _savepath = "/sdcard/" + mostCurrent._txtguardado.getText();
            // A comma is accepted as the decimal separator, so "40,4168" parses as 40.4168.
            _latitudevalue = Double.parseDouble(mostCurrent._txtlatitud.getText().replace(",", "."));
            _longitudevalue = Double.parseDouble(mostCurrent._txtlongitud.getText().replace(",", "."));
            // Flooring gives the integer south-west corner of the cell, so −3.7 becomes −4, not
            // −3. Negative values are then made positive with the hemisphere letter taken from the
            // sign.
            _latitudevalue = Common.Floor(_latitudevalue);
            _longitudevalue = Common.Floor(_longitudevalue);
            if (_longitudevalue >= 0.0) {
                _lonhemisphere = "E";
            } else {
                _lonhemisphere = "W";
                _longitudevalue = Common.Abs(_longitudevalue);
            }
            String _lathemisphere;
            if (_latitudevalue < 0.0) {
                _lathemisphere = "S";
                _latitudevalue = Common.Abs(_latitudevalue);
            } else {
                _lathemisphere = "N";
            }
            _latitudetext = BA.NumberToString(_latitudevalue);
            _longitudetext = BA.NumberToString(_longitudevalue);
            // Latitude is padded to two digits and longitude to three. For 40.4168, −3.7038 this
            // gives "40", "004" and the name N40W004.zip. A latitude of −0.5 floors to −1 and
            // gives S01.
            while (_latitudetext.length() < 2) {
                _latitudetext = "0" + _latitudetext;
            }
            while (_longitudetext.length() < 3) {
                _longitudetext = "0" + _longitudetext;
            }
            _zipfilename = _lathemisphere + _latitudetext + _lonhemisphere + _longitudetext + ".zip";
            _tileindex = _tilelist.IndexOf(_zipfilename);
            if (_tileindex == -1) {
                mostCurrent._lblresult.setText(mostCurrent._txtlatitud.getText() + ","
                        + mostCurrent._txtlongitud.getText() + _notsupportedzonesuffix);
            } else {
                _tilebaseurl = _decodedbaseurl;
                // Tiles live in folders named by the first two characters, so N40W004.zip is
                // requested as N4/N40W004.zip under the decoded base URL.
                _tilefolderpath = _zipfilename.substring(0, 2) + "/" + _zipfilename;
                mostCurrent._lblresult.setText(_downloadingprefix + _zipfilename + "...");
                Common.DoEvents();
                _downloadzip(_tilefolderpath);
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.Msgbox(_connectionerrortext, "", mostCurrent.activityBA);
        }
        return "";
    }

    /**
     * The map works only in full mode. With a known fix, the field texts are copied and mapita
     * starts at once. Otherwise location starts with _locatethenmap set, and events are pumped for
     * 5 s. A fix in that time opens mapita from its handler. If no fix came, mapita opens with
     * whatever the fields hold.
     */
    public static String _cmdmapa_click() throws Exception {
        if (_fullmode) {
            try {
                if (!_latitudestring.equals("") && !_longitudestring.equals("")) {
                    _latitudetext = mostCurrent._txtlatitud.getText();
                    _longitudetext = mostCurrent._txtlongitud.getText();
                    Common.StartActivity(mostCurrent.activityBA, mapita.getObject());
                } else {
                    mostCurrent._gps1.Start(processBA, 0L, 0.0F);
                    mostCurrent._abwifi1.ABGetLocation(processBA, "WIFI1");
                    _locatethenmap = true;
                    _waitmillis(5000L);
                    if (_latitudestring.equals("") || _longitudestring.equals("")) {
                        _latitudetext = mostCurrent._txtlatitud.getText();
                        _longitudetext = mostCurrent._txtlongitud.getText();
                        Common.StartActivity(mostCurrent.activityBA, mapita.getObject());
                    }
                }
            } catch (Exception e) {
                processBA.setLastException(e);
            }
        } else {
            Common.Msgbox(_needfullmodetext, "Info", mostCurrent.activityBA);
        }
        return "";
    }

    /**
     * Issues an asynchronous GET for the news file with a 20 s timeout and task id 1. The result
     * arrives through the CLIENT3 events. Failures are only recorded, and the return value is
     * always false.
     */
    public static boolean _fetchnews(String _filename) throws Exception {
        try {
            _listclient.Initialize("CLIENT3");
            _listrequest.InitializeGet(_decodedbaseurl + _filename);
            _listrequest.setTimeout(20000);
            _listclient.Execute(processBA, _listrequest, 1);
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return false;
    }

    /**
     * Same pattern for the tile: base URL plus the relative path, a 20 s timeout and task id 1,
     * answered through the CLIENT2 events.
     */
    public static boolean _downloadzip(String _path) throws Exception {
        try {
            _zipclient.Initialize("CLIENT2");
            _ziprequest.InitializeGet(_tilebaseurl + _path);
            _ziprequest.setTimeout(20000);
            _zipclient.Execute(processBA, _ziprequest, 1);
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return false;
    }

    // Encodes each character as two three-digit groups using modular powers over 257, or decodes such text
    public static String _codetext(String _value, boolean _encode) throws Exception {
        try {
            String _retval = "";
            if (_encode) {
                int lastIndex = _value.length() - 1;
                _retval = "";
                for (int position = 0; position <= lastIndex; position = position + 0 + 1) {
                    int base = Common.Rnd(2, 256);
                    int exponent = Common.Rnd(2, 256);
                    int inverse = (int) _modpow(base, 246, 257);
                    int keyPart = (int) _modpow(base, exponent, 257);
                    int charCode = Common.Asc(_value.charAt(position));
                    int encoded = (int) (_modpow(inverse, exponent, 257) * charCode % 257);
                    String group = Common.NumberFormat(keyPart, 3, 0) + Common.NumberFormat(encoded, 3, 0);
                    _retval = _retval + group;
                }
                return _retval;
            }
            int lastIndex = _value.length() - 1;
            // Decoding reads six-character groups. A length that is not a multiple of six makes
            // substring throw, and the method then records the exception and returns an empty
            // string.
            for (int position = 0; position <= lastIndex; position = position + 0 + 6) {
                int keyPart = (int) Double.parseDouble(_value.substring(position, position + 3));
                int encoded = (int) Double.parseDouble(_value.substring(position + 3, position + 6));
                _retval = _retval + BA.ObjectToString(Common.Chr((int) (_modpow(keyPart, 10, 257) * encoded % 257)));
            }
            return _retval;
        } catch (Exception e) {
            processBA.setLastException(e);
            return "";
        }
    }

    /**
     * Stops the progress timer. On success it removes any old zip in the target folder, unzips the
     * cached zip there, deletes the cached copy and checks the .hgt size. On failure it only
     * reports the file as not found.
     */
    public static String _extraearchivozip_streamfinish(boolean _success, int _jobnumber) throws Exception {
        try {
            _progresstimer.setEnabled(false);
            if (!_success) {
                mostCurrent._lblresult.setText(_filenotfoundtext);
            } else {
                mostCurrent._lblresult.setText(_zipfilename + _receivedsuffix);
                mostCurrent._progressbar.setProgress(100);
                Common.DoEvents();
                ABZipUnzip _unzip = new ABZipUnzip();
                File.Delete("/sdcard/" + mostCurrent._txtguardado.getText(), _zipfilename);
                _unzip.ABUnzip(File.getDirInternalCache() + "/" + _zipfilename,
                        "/sdcard/" + mostCurrent._txtguardado.getText());
                File.Delete(File.getDirInternalCache(), _zipfilename);
                _zipfilename = _zipfilename.replace(".zip", ".hgt");
                // Only a file of exactly 25934402 bytes, which is 3601 × 3601 × 2, is reported as
                // extracted. Any other size is deleted and reported as corrupt.
                if (File.Size("/sdcard/" + mostCurrent._txtguardado.getText(), _zipfilename) == 25934402L) {
                    mostCurrent._lblresult.setText(_zipfilename + _extractedsuffix);
                } else {
                    File.Delete("/sdcard/" + mostCurrent._txtguardado.getText(), _zipfilename);
                    mostCurrent._lblresult.setText(_zipfilename + _corruptsuffix);
                }
                mostCurrent._progressbar.setProgress(0);
                mostCurrent._progressbar.setVisible(false);
            }
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Builds a reverse-geocoding GET for the XML form of the service, passing "lat,lng", the
     * device language code and a sensor flag. The response goes to _client1_responsesuccess.
     */
    public static String _requestgeocode(String _latitude, String _longitude) throws Exception {
        try {
            _geocodeclient.Initialize("CLIENT1");
            _geocoderequest.InitializeGet("http://maps.google.com/maps/api/geocode/xml?latlng=" + _latitude + ","
                    + _longitude + "&language=" + _languagecode + "&sensor=true");
            _geocoderequest.setTimeout(20000);
            _geocodeclient.Execute(processBA, _geocoderequest, 1);
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Runs the process-global setup of main, mapita and promo once per process, in that order. A
     * checked exception is rethrown as a RuntimeException, so a setup failure stops the activity
     * instead of leaving globals half made.
     */
    public static void initializeProcessGlobals() {
        if (!processGlobalsRun) {
            processGlobalsRun = true;
            try {
                _process_globals();
                mapita._process_globals();
                promo._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Raised through the globals event on every creation. It gives this instance fresh view, GPS
     * and Wi-Fi wrappers, resets download state, decodes the base URL and reloads the tile list
     * from assets.
     */
    public static String _globals() throws Exception {
        mostCurrent._progressbar = new ProgressBarWrapper();
        mostCurrent._cmdcomprobar = new ButtonWrapper();
        mostCurrent._cmddescargar = new ButtonWrapper();
        mostCurrent._lblresult = new LabelWrapper();
        mostCurrent._txtlatitud = new EditTextWrapper();
        mostCurrent._txtlongitud = new EditTextWrapper();
        mostCurrent._txtubicacion = new EditTextWrapper();
        mostCurrent._cmdayuda = new ButtonWrapper();
        _latitudetext = BA.NumberToString(0);
        _longitudetext = BA.NumberToString(0);
        _filetag = "";
        _lonhemisphere = "";
        _tilefolderpath = "0";
        _newsfilename = "";
        _zipfilename = "0";
        _tilebaseurl = "";
        _decodedbaseurl = _codetext("",
                false);
        _downloadindex = 0;
        _tileindex = 0;
        mostCurrent._txtguardado = new EditTextWrapper();
        mostCurrent._imglogo = new ImageViewWrapper();
        mostCurrent._label6 = new LabelWrapper();
        mostCurrent._label7 = new LabelWrapper();
        _timer1.setInterval(1L);
        mostCurrent._adview1 = new AdViewWrapper();
        mostCurrent._label1 = new LabelWrapper();
        mostCurrent._label2 = new LabelWrapper();
        mostCurrent._label3 = new LabelWrapper();
        mostCurrent._label4 = new LabelWrapper();
        mostCurrent._label5 = new LabelWrapper();
        mostCurrent._label8 = new LabelWrapper();
        mostCurrent._webview1 = new WebViewWrapper();
        mostCurrent._cmdmapa = new ButtonWrapper();
        _locatethenmap = false;
        _lastpresstime = 0L;
        mostCurrent._gps1 = new GPS();
        mostCurrent._abwifi1 = new ABWifi();
        mostCurrent._button1 = new ButtonWrapper();
        // ReadList returns one entry per line, so each line of tiles.txt must be exactly a zip
        // name such as N40W004.zip for IndexOf to match.
        _tilelist = File.ReadList(File.getDirAssets(), "tiles.txt");
        return "";
    }

    /**
     * Shows the fix truncated, not rounded, to nine characters ("40.41677512" becomes "40.416775")
     * and stops GPS after this first fix. It then geocodes the full-precision values and, if the
     * map was waiting, opens mapita. Setting the fields also raises their textchanged events,
     * which re-arm timer1 and lead to another geocode from the field text.
     */
    public static String _gps_locationchanged(LocationWrapper _location1) throws Exception {
        try {
            _latitudestring = BA.NumberToString(_location1.getLatitude());
            _longitudestring = BA.NumberToString(_location1.getLongitude());
            mostCurrent._txtlatitud.setText(_latitudestring.substring(0, Math.min(9, _latitudestring.length())));
            mostCurrent._txtlongitud.setText(_longitudestring.substring(0, Math.min(9, _longitudestring.length())));
            mostCurrent._gps1.Stop();
            _requestgeocode(_latitudestring, _longitudestring);
            mostCurrent._lblresult.setText(_pressdownloadhint);
            if (_locatethenmap) {
                _latitudetext = mostCurrent._txtlatitud.getText();
                _longitudetext = mostCurrent._txtlongitud.getText();
                Common.StartActivity(mostCurrent.activityBA, mapita.getObject());
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.Msgbox(_connectionerrortext, "", mostCurrent.activityBA);
        }
        return "";
    }

    // Computes base^exponent mod modulus by repeated multiplication
    public static long _modpow(long _base, long _exponent, long _modulus) throws Exception {
        long limit = _exponent - 1L;
        long _result = _base;
        for (long _i = 1L; _i <= limit; _i = _i + 0L + 1L) {
            _result = _result * _base % _modulus;
        }
        return _result;
    }

    /**
     * Only the first 512 bytes of geocode.xml are read, so an address shows only if both tags fall
     * inside them. Otherwise the unknown-address text is used. The offset 19 is the length of
     * "<formatted_address>", which skips the opening tag.
     */
    public static String _muestradireccion_streamfinish(boolean _success, int _jobnumber) throws Exception {
        try {
            if (!_success) {
                mostCurrent._txtubicacion.setText(_unknownaddresstext);
            } else {
                byte[] _buffer = new byte[512];
                File.OpenInput(File.getDirInternalCache(), "geocode.xml").ReadBytes(_buffer, 0, _buffer.length);
                String _addressstring = Common.BytesToString(_buffer, 0, _buffer.length, "UTF-8");
                int _addressindex = _addressstring.indexOf("<formatted_address>");
                int _endindex = _addressstring.indexOf("</formatted_address>");
                if (_addressindex != -1 && _endindex != -1) {
                    _addressindex += 19;
                    String _areatext = _addressstring.substring(_addressindex, _endindex);
                    mostCurrent._txtubicacion.setText(_areatext);
                } else {
                    mostCurrent._txtubicacion.setText(_unknownaddresstext);
                }
                File.Delete(File.getDirInternalCache(), "geocode.xml");
            }
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Shows the downloaded news only when it is non-empty and its size differs from the .old copy,
     * or when no copy exists. It then makes it the new .old copy and deletes the download. Only
     * sizes are compared, so a change that keeps the length is not shown, and an unchanged file is
     * left in place.
     */
    public static String _procesatxt_streamfinish(boolean _success, int _jobnumber) throws Exception {
        try {
            if (_success) {
                if (File.Size(File.getDirDefaultExternal(), _newsfilename) != 0L) {
                    if (File.Exists(File.getDirDefaultExternal(), _newsfilename + ".old")) {
                        long knownSize = File.Size(File.getDirDefaultExternal(), _newsfilename + ".old");
                        if (knownSize != File.Size(File.getDirDefaultExternal(), _newsfilename)) {
                            Common.Msgbox(File.ReadString(File.getDirDefaultExternal(), _newsfilename), "",
                                    mostCurrent.activityBA);
                            File.Copy(File.getDirDefaultExternal(), _newsfilename, File.getDirDefaultExternal(),
                                    _newsfilename + ".old");
                            File.Delete(File.getDirDefaultExternal(), _newsfilename);
                        }
                    } else {
                        Common.Msgbox(File.ReadString(File.getDirDefaultExternal(), _newsfilename), "",
                                mostCurrent.activityBA);
                        File.Copy(File.getDirDefaultExternal(), _newsfilename, File.getDirDefaultExternal(),
                                _newsfilename + ".old");
                        File.Delete(File.getDirDefaultExternal(), _newsfilename);
                    }
                }
            }
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Creates the process-wide clients, timers and tile list and resets every shared string and
     * flag. It runs once per process through initializeProcessGlobals, before _globals and
     * activity_create.
     */
    public static String _process_globals() throws Exception {
        _geocodeclient = new HttpClientWrapper();
        _geocoderequest = new HttpClientWrapper.HttpUriRequestWrapper();
        _zipclient = new HttpClientWrapper();
        _ziprequest = new HttpClientWrapper.HttpUriRequestWrapper();
        _listclient = new HttpClientWrapper();
        _listrequest = new HttpClientWrapper.HttpUriRequestWrapper();
        _timer1 = new Timer();
        _progresstimer = new Timer();
        _tilelist = new List();
        _contentlengthtext = "";
        _contentlength = "";
        _blobdata = "";
        _blobdata = BA.__b(new byte[]{},
                282209);
        _fullmodemessage = "";
        _pressdownloadhint = "";
        _gettinglocationtext = "";
        _languagecode = "";
        _unknownaddresstext = "";
        _downloadingprefix = "";
        _notsupportedzonesuffix = "";
        _filenotfoundtext = "";
        _receivedsuffix = "";
        _extractedsuffix = "";
        _corruptsuffix = "";
        _nofiletext = "";
        _havefiletext = "";
        _lowresfiletext = "";
        _unavailablezonetext = "";
        _helptext = "";
        _helpbuttontext = "";
        _yourpositionlabel = "";
        _checkpositiontext = "";
        _latitudelabel = "";
        _longitudelabel = "";
        _addresslabel = "";
        _downloadinlabel = "";
        _downloaddemtext = "";
        _statuslabel = "";
        _starthinttext = "";
        _limitedmodetext = "";
        _fullmodeontext = "";
        _maptext = "";
        _usehinttext = "";
        _needfullmodetext = "";
        _choosemapsourcetext = "";
        _changenotes = "";
        _exitquestiontext = "";
        _yestext = "";
        _notext = "";
        _nointernettext = "";
        _emptytext = "";
        _datatext = "";
        _exittext = "";
        _pressagaintext = "";
        _enablelocationtext = "";
        _loadingmaptext = "";
        _connectionerrortext = "";
        _latitudestring = "";
        _longitudestring = "";
        _latitudevalue = 0.0;
        _longitudevalue = 0.0;
        _latitudetext = "";
        _longitudetext = "";
        _savepath = "";
        _fullmode = false;
        _adactivated = true;
        _previoussavepath = "";
        _versionchanged = false;
        return "";
    }

    // Busy-waits for the given number of milliseconds while still processing events
    public static String _waitmillis(long _millis) throws Exception {
        long _now = DateTime.getNow();
        while (true) {
            if (DateTime.getNow() > _now + _millis) {
                return "";
            }
            Common.DoEvents();
        }
    }

    /**
     * One-shot: it disables itself first, pumps events for 300 ms, then geocodes whatever the
     * coordinate fields hold.
     */
    public static String _timer1_tick() throws Exception {
        _timer1.setEnabled(false);
        _waitmillis(300L);
        Common.DoEvents();
        _requestgeocode(mostCurrent._txtlatitud.getText(), mostCurrent._txtlongitud.getText());
        return "";
    }

    /**
     * Percentage is cached zip size × 100 / content length, formatted with at least one integer
     * digit and up to two decimals. For example 6483600 of 12967200 bytes gives "50", which sets
     * the bar to 50 and the label to the saved text plus " (50%)".
     */
    public static String _timer2_tick() throws Exception {
        double _totallength = Double.parseDouble(_contentlength);
        String _progresstr = Common.NumberFormat(File.Size(File.getDirInternalCache(), _zipfilename) * 100.0 / _totallength, 1, 2);
        mostCurrent._progressbar.setProgress((int) Double.parseDouble(_progresstr));
        mostCurrent._lblresult.setText(_contentlengthtext + " (" + _progresstr + "%)");
        return "";
    }

    /**
     * Text over 10 characters is cut back to its first nine, and that setText raises this event
     * again. Each change restarts timer1 with 300 ms for latitude, while longitude uses 1000 ms,
     * so typing settles before geocoding.
     */
    public static String _txtlatitud_textchanged(String _old, String _new) throws Exception {
        try {
            if (_new.length() > 10) {
                mostCurrent._txtlatitud.setText(mostCurrent._txtlatitud.getText().substring(0, 9));
            }
            _timer1.setEnabled(false);
            _timer1.Initialize(processBA, "TIMER1", 300L);
            _timer1.setEnabled(true);
            Common.DoEvents();
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    public static String _txtlongitud_textchanged(String _old, String _new) throws Exception {
        try {
            if (_new.length() > 10) {
                mostCurrent._txtlongitud.setText(mostCurrent._txtlongitud.getText().substring(0, 9));
            }
            _timer1.setEnabled(false);
            _timer1.Initialize(processBA, "TIMER1", 1000L);
            _timer1.setEnabled(true);
            Common.DoEvents();
        } catch (Exception e) {
            processBA.setLastException(e);
        }
        return "";
    }

    /**
     * Handles the Wi-Fi lookup result like a GPS fix. It fills the fields truncated to nine
     * characters, stops GPS, geocodes the full-precision values and opens mapita if the map was
     * waiting.
     */
    public static String _wifi1_foundlocation() throws Exception {
        try {
            ABWifi.ABFoundLocation _foundlocation = mostCurrent._abwifi1.ABGetFoundLocation();
            _latitudestring = BA.NumberToString(_foundlocation.Latitude);
            _longitudestring = BA.NumberToString(_foundlocation.Longitude);
            mostCurrent._txtlatitud.setText(_latitudestring.substring(0, Math.min(9, _latitudestring.length())));
            mostCurrent._txtlongitud.setText(_longitudestring.substring(0, Math.min(9, _longitudestring.length())));
            mostCurrent._gps1.Stop();
            _requestgeocode(_latitudestring, _longitudestring);
            mostCurrent._lblresult.setText(_pressdownloadhint);
            if (_locatethenmap) {
                _latitudetext = mostCurrent._txtlatitud.getText();
                _longitudetext = mostCurrent._txtlongitud.getText();
                Common.StartActivity(mostCurrent.activityBA, mapita.getObject());
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.Msgbox(_connectionerrortext, "", mostCurrent.activityBA);
        }
        return "";
    }

    /**
     * Posted from onResume. The weak reference keeps a queued message from holding on to a
     * finished activity, and the resume event is raised only if that activity is still the current
     * one.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (main.mostCurrent != null && main.mostCurrent == activity.get()) {
                main.processBA.setActivityPaused(false);
                BA.LogInfo("** Activity (main) Resume **");
                main.processBA.raiseEvent(main.mostCurrent._activity, "activity_resume", (Object[]) null);
            }
        }
    }

    /**
     * Raises activity_keypress with the key code. Only an explicit false combined with Back
     * finishes the activity and counts as handled. A null or true result counts as handled, and
     * false for any other key lets the default handling run.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;

        @Override
        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            boolean handled = false;
            Boolean res = (Boolean) main.processBA.raiseEvent2(main.this._activity, false, "activity_keypress", false, keyCode);
            if (res != null && !res) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    main.this.finish();
                    handled = true;
                }
            } else {
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Turns a menu click into the <eventName>_click event, with the item title as sender, and
     * always reports the click as consumed.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            main.processBA.raiseEvent(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    /**
     * Re-posts itself every 5 ms while the layout width is still 0. It then pins the layout
     * parameters to the measured size, sets afterFirstLayout and calls the current instance's
     * afterFirstLayout. It stops without effect if no instance is current or setup has already
     * run.
     */
    private static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (!main.afterFirstLayout && main.mostCurrent != null) {
                if (main.mostCurrent.layout.getWidth() == 0) {
                    BA.handler.postDelayed(this, 5L);
                } else {
                    main.mostCurrent.layout.getLayoutParams().height = main.mostCurrent.layout.getHeight();
                    main.mostCurrent.layout.getLayoutParams().width = main.mostCurrent.layout.getWidth();
                    main.afterFirstLayout = true;
                    main.mostCurrent.afterFirstLayout();
                }
            }
        }
    }
}
