package cn.gardero.accountsdk.app.callback;

import cn.gardero.accountsdk.library.network.hijack.IDNSFetcher;

import java.util.List;

/**
 * 获取host对应的ip List的回调
 *
 */
public interface DnsResolver extends IDNSFetcher {
    /**
     * 获取当前域名对应的ip list
     */
    @Override
    List<String> preResolve(String host);
}
