// Stand-in for the B4A Phone library's Phone and PhoneId.
package anywheresoftware.b4a.phone;

import android.os.Build;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

public class Phone {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static class PhoneId {
        // The device's id; never empty, so that it never matches an empty expected id.
        public static String GetDeviceId() {
            String id = Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null || id.isEmpty() ? Build.UNKNOWN : id;
        }
    }
}
