/*
 * Joins CDN hosts and relative paths by plain concatenation, with no slash added between them.
 */
package app.home.url;

import android.text.TextUtils;

import com.melnodex.newstory.gson.bean.BaseBean;

public class UrlUtils {
  public static String withCdnHost(BaseBean o, String url, String cdnHost){
    if(o!=null)
      o.setCdnhost(cdnHost);

      return cdnHost+url;
  }

  public static String joinUrl(String hostUrl, String url){
    if(TextUtils.isEmpty(hostUrl)||TextUtils.isEmpty(url)){
      return url;
    }

    if(url.contains("http"))return url;
    return hostUrl+url;
  }

  public static String getTotalUrl(String hostUrl, String url){
    return joinUrl(hostUrl, url);
  }
}
