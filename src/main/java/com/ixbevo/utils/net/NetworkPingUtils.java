/*
 * Checks whether a host answers within a timeout, turning any I/O failure into false after logging
 * it.
 */
package com.ixbevo.utils.net;

import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络工具类,所有跟网络相关的工具在这里提供
 */
public class NetworkPingUtils {
    private static final Logger log = LoggerFactory.getLogger(NetworkPingUtils.class);

    /**
     * 判断网络是否可以互通.这里通过其检查其icmp协议，同时设置了超时时间.<br/>
     * <blockquote><pre>
     *         一般而言，它会尝试使用ICMP ECHO REQUEST命令（要求管理员权限），如果失败，则创建一个TCP
     *         连接到端口7(ECHO)的主机。实际上，出于安全原因，普通用户无法使用ICMP协议.
     * </pre>
     * </blockquote>
     *
     * @param ipAddress IPV4或者IPV6
     * @param timeout 超时时间
     * @return true表示连通,否则为false.
     */
    public static boolean ping(String ipAddress,Integer timeout){
        try {
            // Names are resolved first; an unresolvable one throws UnknownHostException, an
            // IOException, and lands in the catch. The timeout is unboxed as milliseconds, so a
            // null timeout throws rather than returning false.
            return InetAddress.getByName(ipAddress).isReachable(timeout);
        } catch (IOException e) {
            log.error("网络不通. IP: {}, time: {}",ipAddress,timeout);
            return false;
        }
    }
}
