// Stand-in for the push/notification ad SDK the splash screen calls: it shows nothing and posts no
// notification.
package ae.hrrl.owwl.ltxz.notify;

import android.content.Context;

public class MessageNotifier {

    public static void show(Context context) {
    }
}
