/*
 * Fetches a list of life-plan entries whose JSON shape varies by view style, and sorts each entry
 * into the matching Items subclass. requestBackground first copies any query parameters of url
 * into the params, then hands off to BaseRequest. loadResponse parses the reply once into an
 * untyped list, then re-parses each entry by its style and appends it to itemsList. The nested
 * listener casts the result and routes it to typed success or failure callbacks.
 */
package com.dalneno.convenientcalerdar.request.LifePlanListRequest;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.HashMap;
import java.util.Set;

public class LifePlanListRequest extends BaseRequest {
    public static final String URL = " https://calendar.example/api/lifeplans/bill  由 LifePlanTabRequest fetchUrl 填入";

    public LifePlanListRequest() {
        this.url = URL;
        this.result = new LifePlanListResult();
        this.requestMethod = Request.Method.GET;

        // Marked ready at once, because no placeholder has to be filled as in the holiday request.
        this.urlHasInit = true;
    }

    public boolean requestBackground(LifePlanListRequestParams params, LifePlanListOnResponseListener listener) {
        if (!params.checkParams())
            return false;

        // carry the query parameters of the fetch url over into the request params
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // A url ending in ?page=2&size=10, for example, adds page=2 and size=10 to the params.
            // For a repeated key, only its first value is copied. The check above passes only for
            // a url beginning with http, so the constant as written, which starts with a space,
            // copies nothing.
            Uri uri = Uri.parse(url);
            Set<String> set = uri.getQueryParameterNames();
            for (String key : set) {
                params.addParams(key, uri.getQueryParameter(key));
            }
        }

        return super.requestBackground(params, listener);
    }

    public LifePlanListResult request(LifePlanListRequestParams params) {
        return (LifePlanListResult) super.request(params);
    }


    @Override
    public void loadResponse(String response) {
        // This first pass fills the untyped items list, leaving each entry as a generic map.
        this.result = fromJson(response, LifePlanListResult.class);

        // If the reply has no result or no items, r or r.items is null, nothing is sorted and
        // itemsList stays empty.
        LifePlanListResult.Result r = ((LifePlanListResult) result).result;

        // parse each raw item again into the class matching its view style
        if (r != null && r.items != null) {
            for (int i = 0; i < r.items.size(); i++) {
                // Each generic entry is serialised back to JSON text so it can be parsed again
                // into a concrete class.
                String itemJson = gson.toJson(r.items.get(i));

                fromJson(itemJson, HashMap.class);

                // The proxy reads only view.style and view.image, which is enough to choose the
                // subclass.
                LifePlanListResult.Result.ItemProxy proxy = fromJson(itemJson,
                        LifePlanListResult.Result.ItemProxy.class);

                LifePlanListResult.Result.Items item = null;

                // Any style other than 101, 102, 103 or 104 leaves item null, so that entry is
                // dropped from itemsList.
                switch (proxy.view.style) {
                    case 101:
                        item = fromJson(itemJson,
                                com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult.Result.Items_View_style_101.class);
                        break;
                    case 102:
                        item = fromJson(itemJson,
                                com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult.Result.Items_View_style_102.class);
                        break;
                    case 103:
                        item = fromJson(itemJson,
                                com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult.Result.Items_View_style_103.class);
                        break;
                    case 104:
                        item = fromJson(itemJson,
                                com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult.Result.Items_View_style_104.class);
                        break;
                }

                // For example, an entry with view.style 103 becomes an Items_View_style_103 with
                // view_type 103 and image taken from view.image. Code holding only the base Items
                // type can then read both values without a cast.
                if (item != null) {
                    item.view_type = proxy.view.style;
                    item.image = proxy.view.image;
                    // Entries are appended in the order of the reply, with dropped styles skipped.
                    r.itemsList.add(item);
                }
            }
        }

    }

    public static abstract class LifePlanListOnResponseListener extends OnResponseListener {

        @Override
        public <Result extends RequestResult> void onComplete(boolean isOk, Result result) {
            if (isOk)
                onRequestSuccess((LifePlanListResult) result);
            else
                onRequestFail((LifePlanListResult) result);
        }

        public abstract void onRequestSuccess(LifePlanListResult result);

        public abstract void onRequestFail(LifePlanListResult result);
    }
}
