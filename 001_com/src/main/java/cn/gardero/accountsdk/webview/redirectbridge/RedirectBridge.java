/*
 * Routes URLs starting with BRIDGE_URL_PREFIX to a RedirectHandler. The path before its last slash
 * names the business, the last segment names the action, and the query parameters become a string
 * map. Handlers are stored as classes in a static map and instantiated anew for every URL.
 * handleUrl returns false for non-bridge URLs, unknown businesses and parse failures.
 */
package cn.gardero.accountsdk.webview.redirectbridge;

import android.net.Uri;

import cn.gardero.accountsdk.webview.ui.WebViewApi;

import com.renlaro.app.libraries.channel.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RedirectBridge {

  public static final String BRIDGE_URL_PREFIX = "http://jaldedex.ackerman";
  public static final String TAG = "RedirectBridge-";
  /**
   * Shared by all instances; register adds entries, and one with an existing key, including
   * "login", replaces the earlier class.
   */
  private static final Map<String, Class> HANDLERS = new HashMap<String, Class>();

  static {
    HANDLERS.put(LoginPipe.BUSINESS_ID, LoginPipe.class);
  }

  public static void register(String bid, Class<? extends RedirectHandler> handler) {
    if (handler != null) {
      HANDLERS.put(bid, handler);
    }
  }

  public boolean handleUrl(String url, WebViewApi webViewApi) {
    if (url != null && url.startsWith(BRIDGE_URL_PREFIX)) {
      try {
        Uri uri = Uri.parse(url);

        String path = uri.getPath();
        // For path "/login/onRecheckSuccess" this gives business "login" and method
        // "onRecheckSuccess"; a path with a single slash makes substring(1, 0) throw, which is
        // caught below and yields false.
        String business = path.substring(1, path.lastIndexOf('/'));
        String method = uri.getLastPathSegment();
        Map<String, String> pms = new HashMap<String, String>();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
          // A repeated query name keeps only the value getQueryParameter returns for it.
          pms.put(name, uri.getQueryParameter(name));
        }

        boolean flag = dispatch(business, method, pms, webViewApi);

        LogUtils.info(TAG, "业务处理完成，直接退出页面容器");
        return flag;
      } catch (Exception ex) {
        ex.printStackTrace();
        LogUtils.warn(TAG, "解析跳转url出现异常，应该是跳转url的协议不对");
      }
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private boolean dispatch(String business, String method, Map<String, String> pms, WebViewApi webViewApi) throws Exception {
    Class pipeCls = HANDLERS.get(business);
    if (pipeCls == null) {
      LogUtils.warn(TAG, "不支持的business");
      return false;
    } else {
      LogUtils.info(TAG, "开始执行Redirect指令");
      // Needs a public no-argument constructor; reflection errors reach handleUrl's catch. True is
      // returned once a handler ran, whatever execute returned.
      RedirectHandler pipe = (RedirectHandler) pipeCls.newInstance();
      pipe.execute(method, pms, webViewApi);
      return true;
    }
  }
}
