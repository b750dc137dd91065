// Stand-in for Glide's loader under the obfuscated names the image picker calls: e.q(Context) gives the request
// manager of a context.
package com.bumptech.glide;

import android.content.Context;

public class e {
    public static RequestManager q(Context context) {
        return new RequestManager(context);
    }
}
