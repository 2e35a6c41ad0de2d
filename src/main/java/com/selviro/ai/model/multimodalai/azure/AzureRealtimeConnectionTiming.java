/*
 * Logs the phases of one Realtime connection attempt, each as a line carrying a per-instance id,
 * the total time since construction and, when a start time is known, that phase's own duration.
 * instrument returns a copy of an OkHttpClient whose DNS, socket factory, SSL socket factory,
 * hostname verifier and an interceptor all report through mark. The caller reports the later
 * phases by calling opened, sessionCreated, sessionUpdateStarted and ready in that order. Start
 * timestamps live in fields guarded by the instance monitor, because network callbacks and caller
 * methods can run on different threads. A timestamp of zero means no start was recorded.
 */
package com.selviro.ai.model.multimodalai.azure;

import com.selviro.ai.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Azure Realtime 连接链路的诊断计时。
 *
 * <p>记录 DNS、TCP、TLS、主机名校验、HTTP Upgrade、WebSocket 打开、session.created，
 * 并延续到业务层发送 session.update 以及最终 ready。所有事件共享 connection id。
 */
final class AzureRealtimeConnectionTiming {

    private static final String TAG = "AzureConnectTiming";
    /**
     * Ids start at 1 and increase per instance across the process, so interleaved log lines from
     * concurrent connections can be told apart.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id;
    private final long startedNanos;
    private final Consumer<String> logger;

    /**
     * tlsStartedNanos is set when a TLS socket is layered and cleared by the hostname verifier.
     * upgradeStartedNanos is set after verification and cleared on each new TCP connect.
     * tcpCompletedNanos is the fallback start for the upgrade response.
     */
    private long tlsStartedNanos;
    private long tcpCompletedNanos;
    private long upgradeStartedNanos;
    private long openedNanos;
    private long sessionUpdateNanos;
    private boolean readyLogged;

    AzureRealtimeConnectionTiming(Consumer<String> logger) {
        this.id = NEXT_ID.incrementAndGet();
        this.startedNanos = System.nanoTime();
        this.logger = logger;
    }

    AzureRealtimeConnectionTiming() {
        this(message -> LogUtil.debug(TAG, message));
    }

    /**
     * A phaseStartedNanos of 0 omits the phase duration. Example: 250 ms after construction with a
     * phase start at 200 ms, the line reads "阶段耗时=50ms 总耗时=250ms".
     */
    void mark(String phase, long phaseStartedNanos, String detail) {
        long now = System.nanoTime();
        StringBuilder message = new StringBuilder();
        message.append("连接=").append(id)
                .append(" 阶段=").append(phase);
        if (phaseStartedNanos != 0L) {
            message.append(" 阶段耗时=")
                    .append(millis(now - phaseStartedNanos))
                    .append("ms");
        }
        message.append(" 总耗时=").append(millis(now - startedNanos)).append("ms");
        if (detail != null && !detail.isEmpty()) {
            message.append(' ').append(detail);
        }
        try {
            logger.accept(message.toString());
        } catch (RuntimeException ignored) {
            // 诊断日志不能影响真实连接流程。
        }
    }

    /**
     * The phase duration is measured from construction here, so it equals the total.
     */
    synchronized void opened(int responseCode) {
        openedNanos = System.nanoTime();
        mark("WebSocket打开", startedNanos, "HTTP=" + responseCode);
    }

    /**
     * If opened was not called first, openedNanos is 0 and the line has no phase duration.
     */
    synchronized void sessionCreated() {
        mark("收到session.created", openedNanos, "");
    }

    synchronized void sessionUpdateStarted() {
        sessionUpdateNanos = System.nanoTime();
        mark("发送session.update", 0L, "");
    }

    /**
     * Only the first call logs, measured from sessionUpdateStarted. Repeated ready signals are
     * ignored.
     */
    synchronized void ready() {
        if (readyLogged) {
            return;
        }
        readyLogged = true;
        mark("会话就绪", sessionUpdateNanos, "");
    }

    /**
     * Truncates toward zero: 1,999,999 ns becomes 1 ms.
     */
    private static long millis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    /**
     * The DNS hook delegates to the source resolver and logs the addresses in the order it
     * returned them. A lookup failure is logged and rethrown unchanged.
     */
    OkHttpClient instrument(OkHttpClient source) {
        OkHttpClient.Builder builder = source.newBuilder()
                .dns(hostname -> {
                    long started = System.nanoTime();
                    mark("DNS开始", 0L, "host=" + hostname);
                    try {
                        List<InetAddress> addresses = source.dns().lookup(hostname);
                        StringBuilder order = new StringBuilder();
                        for (InetAddress address : addresses) {
                            if (order.length() > 0) {
                                order.append(',');
                            }
                            order.append(address.getHostAddress());
                        }
                        mark("DNS结束", started, "解析顺序=[" + order + "]");
                        return addresses;
                    } catch (IOException e) {
                        mark("DNS失败", started, "错误=" + e.getClass().getSimpleName());
                        throw e;
                    }
                });

        // The reference comparison replaces only the default factory. A custom factory is kept,
        // and TCP phases then go unlogged.
        if (source.socketFactory() == SocketFactory.getDefault()) {
            builder.socketFactory(new TimingSocketFactory());
        } else {
            mark("TCP计时未启用", 0L, "原因=使用自定义SocketFactory");
        }

        // The wrapping overload needs a trust manager. Without one, TLS start is never recorded,
        // so no "TLS握手完成" line appears.
        if (source.x509TrustManager() != null) {
            builder.sslSocketFactory(
                    new TimingSslSocketFactory(source.sslSocketFactory()),
                    source.x509TrustManager());
        }

        // The verifier runs after the handshake, so it closes the TLS phase. The start is read and
        // cleared under the lock so each handshake is reported once.
        builder.hostnameVerifier((hostname, session) -> {
            long tlsStarted = 0L;
            synchronized (this) {
                if (tlsStartedNanos != 0L) {
                    tlsStarted = tlsStartedNanos;
                    tlsStartedNanos = 0L;
                }
            }
            if (tlsStarted != 0L) {
                mark("TLS握手完成", tlsStarted, "");
            }
            long started = System.nanoTime();
            boolean verified = source.hostnameVerifier().verify(hostname, session);
            mark("主机名校验完成", started, "通过=" + verified);
            // Only a passed verification starts the upgrade phase that the interceptor measures
            // its response against.
            if (verified) {
                synchronized (this) {
                    upgradeStartedNanos = System.nanoTime();
                }
                mark("WebSocket握手准备", 0L, "host=" + hostname);
            }
            return verified;
        });

        // The interceptor wraps the whole call, connection setup included. For a response, the
        // upgrade start is used if set, otherwise the TCP completion, otherwise no duration. A
        // failure is timed from a TLS start that the verifier never cleared, which happens when
        // the handshake itself failed.
        builder.addInterceptor(chain -> {
            mark("网络任务开始", 0L,
                    "代理配置=" + (source.proxy() == null
                            ? "系统ProxySelector" : source.proxy().type()));
            try {
                Response response = chain.proceed(chain.request());
                long started;
                synchronized (this) {
                    started = upgradeStartedNanos != 0L
                            ? upgradeStartedNanos : tcpCompletedNanos;
                }
                mark("WebSocket握手响应", started, "HTTP=" + response.code());
                return response;
            } catch (IOException e) {
                long started;
                synchronized (this) {
                    started = tlsStartedNanos;
                }
                mark("网络建连失败", started, "错误=" + e.getClass().getSimpleName());
                throw e;
            }
        });
        return builder.build();
    }

    /**
     * Only the no-argument overload returns a timed socket. The overloads that connect immediately
     * delegate to the default factory untimed.
     */
    private final class TimingSocketFactory extends SocketFactory {

        @Override
        public Socket createSocket() {
            return new TimingSocket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(
                String host, int port, InetAddress localAddress, int localPort) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port, localAddress, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(
                InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port, localAddress, localPort);
        }
    }

    /**
     * Socket.connect(endpoint) forwards to this two-argument form, so both connect paths are
     * timed.
     */
    private final class TimingSocket extends Socket {

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            long started = System.nanoTime();
            mark("TCP开始", 0L, "地址=" + endpoint + " 超时=" + timeout + "ms");
            try {
                super.connect(endpoint, timeout);
                synchronized (AzureRealtimeConnectionTiming.this) {
                    tcpCompletedNanos = System.nanoTime();
                    // Clearing the upgrade start stops the interceptor from measuring against a
                    // timestamp left by an earlier connection.
                    upgradeStartedNanos = 0L;
                }
                mark("TCP完成", started, "地址=" + endpoint);
            } catch (IOException e) {
                mark("TCP失败", started,
                        "地址=" + endpoint + " 错误=" + e.getClass().getSimpleName());
                throw e;
            }
        }
    }

    /**
     * Only the overload that layers TLS over an existing socket records the TLS start. The rest
     * delegate untimed.
     */
    private final class TimingSslSocketFactory extends SSLSocketFactory {

        private final SSLSocketFactory delegate;

        TimingSslSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(
                Socket socket, String host, int port, boolean autoClose) throws IOException {
            synchronized (AzureRealtimeConnectionTiming.this) {
                // The timestamp is stored before logging so that the hostname verifier can read it
                // even if the handshake completes quickly.
                tlsStartedNanos = System.nanoTime();
            }
            mark("TLS开始", 0L, "host=" + host);
            return delegate.createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return delegate.createSocket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(
                String host, int port, InetAddress localAddress, int localPort) throws IOException {
            return delegate.createSocket(host, port, localAddress, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(
                InetAddress host, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return delegate.createSocket(host, port, localAddress, localPort);
        }
    }
}
