/*
 * The proxy kinds a Proxy names; serialization stores each constant by its name.
 */
package com.server.auditor.ssh.client.models.proxy;

public enum ProxyType {
    socks, socks4, http
}
