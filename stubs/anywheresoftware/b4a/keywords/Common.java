// Stand-in for the B4A runtime's keywords (anywheresoftware.b4a.keywords.Common), done with Android's own classes.
package anywheresoftware.b4a.keywords;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Random;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final String CRLF = "\n";
    public static final File File = null;
    public static final DateTime DateTime = null;
    public static float Density = 1f;
    private static final Random random = new Random();

    public static class Colors {
        public static int RGB(int r, int g, int b) {
            return Color.rgb(r, g, b);
        }
    }

    public static void Msgbox(String message, String title, BA ba) {
        // Shows the dialog and returns at once, while B4A's Msgbox is a modal message box that
        // returns only after the user closes it.
        Msgbox.visible = new AlertDialog.Builder(ba.context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static void ToastMessageShow(String message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void StartActivity(BA ba, Object activity) {
        ba.context.startActivity(activity instanceof Intent ? (Intent) activity
                : new Intent(ba.context, (Class<?>) activity));
    }

    // Runs the messages already due on the main thread's queue, then returns. Android has no public
    // call for that: the queue's head and next() are reached by reflection. A barrier or a message due
    // later ends the run.
    public static void DoEvents() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Method next = MessageQueue.class.getDeclaredMethod("next");
            head.setAccessible(true);
            next.setAccessible(true);
            while (true) {
                Message message;
                synchronized (queue) {
                    message = (Message) head.get(queue);
                }
                if (message == null || message.getTarget() == null || message.getWhen() > SystemClock.uptimeMillis()) {
                    return;
                }
                message = (Message) next.invoke(queue);
                message.getTarget().dispatchMessage(message);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void ExitApplication() {
        Process.killProcess(Process.myPid());
    }

    public static void Log(String message) {
        Log.i("B4A", message);
    }

    public static int DipToCurrent(int length) {
        return (int) (length * Density);
    }

    public static int PerXToCurrent(float percentage, BA ba) {
        return (int) (percentage / 100 * ba.vg.getWidth());
    }

    public static int PerYToCurrent(float percentage, BA ba) {
        return (int) (percentage / 100 * ba.vg.getHeight());
    }

    public static AbsObjectWrapper<Bitmap> LoadBitmap(String dir, String fileName) throws Exception {
        AbsObjectWrapper<Bitmap> bitmap = new AbsObjectWrapper<>();
        try (InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName).getObject()) {
            bitmap.setObject(BitmapFactory.decodeStream(in));
        }
        return bitmap;
    }

    public static double Floor(double number) {
        return Math.floor(number);
    }

    public static double Ceil(double number) {
        return Math.ceil(number);
    }

    public static double Abs(double number) {
        return Math.abs(number);
    }

    public static long Round(double number) {
        return Math.round(number);
    }

    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static int Asc(char c) {
        return c;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        // Pattern "0" has no grouping separator, so NumberFormat(12345.6789, 0, 2) gives
        // "12345.68" here, while B4A's NumberFormat gives "12,345.68".
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(BA.cul));
        format.setMinimumIntegerDigits(minimumIntegers);
        format.setMaximumFractionDigits(maximumFractions);
        return format.format(number);
    }

    public static String BytesToString(byte[] data, int start, int length, String charset) throws Exception {
        return new String(data, start, length, charset);
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.setObject(Arrays.asList(array));
        return list;
    }
}
