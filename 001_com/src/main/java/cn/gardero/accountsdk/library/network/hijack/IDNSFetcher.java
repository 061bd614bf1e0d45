package cn.gardero.accountsdk.library.network.hijack;

import java.util.List;

/**
 * Resolves a host to its ip list ahead of the requests that go to it.
 */
public interface IDNSFetcher {

    List<String> preResolve(String host);
}
