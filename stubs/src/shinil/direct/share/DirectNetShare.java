// Stand-in for DirectNetShare (a Wi-Fi Direct group on the device, not available here): start()
// makes up a group name and passphrase and reports them on the main thread; stop() ends the group.
// Like the device's persistent group, the group keeps its name and passphrase for later starts
// (in this process).
package shinil.direct.share;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class DirectNetShare {

    public interface GroupCreatedListener {
        void onGroupCreated(String SSID, String pass);
    }

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final GroupCreatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private boolean started;
    private static String groupName, groupPass;

    public DirectNetShare(Context context, GroupCreatedListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        if (groupName == null) {
            groupName = "DIRECT-" + randomString(2) + "-" + Build.MODEL;
            groupPass = randomString(8);
        }
        final String ssid = groupName;
        final String pass = groupPass;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) listener.onGroupCreated(ssid, pass);
            }
        });
    }

    public void stop() {
        started = false;
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
