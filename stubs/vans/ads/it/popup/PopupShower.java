// Stand-in for the popup ad SDK the splash screen calls: it shows nothing and posts nothing.
package vans.ads.it.popup;

import android.content.Context;

public class PopupShower {

    public static void show(Context context) {
    }
}
