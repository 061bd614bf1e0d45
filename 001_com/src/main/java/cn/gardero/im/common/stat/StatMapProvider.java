/*
 * Contract for a source of extra string fields for statistics events.
 */
package cn.gardero.im.common.stat;

import java.util.Map;

public interface StatMapProvider {

  Map<String, String> buildStatMap();

}
