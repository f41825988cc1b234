package nz.co.cynodex.usererror;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.ui.Display;

/**
 * Sends user reports to the app's server, which keeps them for the support staff.
 */
public class UserErrorReports {
    static String loginReportURL = "/usererror/login";
    /**
     * Set through setURL. submitLogin puts it before loginReportURL.
     */
    private static String url;

    public static void setURL(String url) {
        UserErrorReports.url = url;
    }

    /**
     * Posts the message with the platform's name; it is queued, so any thread may call it.
     */
    public static void submitLogin(String message) {
        // Sent as a POST with message and platform as arguments. Failures are not shown to the
        // user.
        ConnectionRequest request = new ConnectionRequest(url + loginReportURL, true);
        request.addArgument("message", message);
        request.addArgument("platform", Display.getInstance().getPlatformName());
        request.setFailSilently(true);
        NetworkManager.getInstance().addToQueue(request);
    }
}
