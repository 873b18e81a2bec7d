// Stand-in for the video cache proxy library (not served by any registry): no local cache here,
// so the URL that plays a video is the given one itself.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
