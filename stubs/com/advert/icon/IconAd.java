// Stand-in for the icon ad library, which no registry here serves: it shows no ad, so the view
// stays empty.
package com.advert.icon;

import android.content.Context;
import android.widget.ImageView;

public class IconAd {
    public IconAd(Context context, String key, ImageView view) {
    }
}
