/*
 * Stand-in for libToUProxy, the native cloud relay client that
 * com.mm.android.dhproxy.client.DHProxyClient loads (not to be had here). It answers as the relay
 * would, without a cloud: Init gives a handle that is online at once, every device id is known,
 * and each Add*Port call opens a local TCP port on 127.0.0.1 that forwards every connection to
 * the requested device port on 127.0.0.1, where the camera SDK stand-in is reached. The value
 * returned is that local port, which the app uses as its channel id. Rates, remote port details
 * and traversal events have no meaning for a local relay: QueryRate and QueryRemoteInfo report
 * failure, and a registered notifier is never called.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_PROXIES 16
#define MAX_PORTS 32
#define MAX_CONNS 32
#define MAX_OPTIONS 64
#define HANDLE_BASE 0x5000

/* channel and proxy states as DahuaIPCP2PLogin names them */
enum { CHANNEL_ACTIVE = 1, CHANNEL_NON_EXIST = 2 };
enum { PROXY_ONLINE = 3 };

struct port_map {
    int used;
    int listen_fd;
    int local_port;
    int remote_port;
    pthread_t thread;
    int conns[MAX_CONNS];
};

struct proxy {
    int used;
    int options[MAX_OPTIONS];
    struct port_map ports[MAX_PORTS];
};

static struct proxy proxies[MAX_PROXIES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct proxy *proxy_of(jlong handle)
{
    const long i = (long)handle - HANDLE_BASE;
    if (i < 0 || i >= MAX_PROXIES || !proxies[i].used) return NULL;
    return &proxies[i];
}

static struct port_map *port_of(struct proxy *p, int local_port)
{
    if (p == NULL) return NULL;
    for (int i = 0; i < MAX_PORTS; i++)
        if (p->ports[i].used && p->ports[i].local_port == local_port) return &p->ports[i];
    return NULL;
}

struct relay { int client; int device; struct port_map *map; };

static void forget_conn(struct port_map *m, int fd)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CONNS; i++) if (m->conns[i] == fd) m->conns[i] = -1;
    pthread_mutex_unlock(&lock);
}

/* Copies bytes both ways until both sides have closed. */
static void *relay_run(void *arg)
{
    struct relay r = *(struct relay *)arg;
    free(arg);
    int open_in = 1, open_out = 1; /* client->device, device->client */
    char buf[16384];
    while (open_in || open_out) {
        struct pollfd fds[2] = {{r.client, open_in ? POLLIN : 0, 0}, {r.device, open_out ? POLLIN : 0, 0}};
        if (poll(fds, 2, -1) < 0) { if (errno == EINTR) continue; break; }
        if (open_in && (fds[0].revents & (POLLIN | POLLHUP | POLLERR))) {
            const ssize_t n = read(r.client, buf, sizeof buf);
            if (n <= 0 || send(r.device, buf, (size_t)n, MSG_NOSIGNAL) != n) { open_in = 0; shutdown(r.device, SHUT_WR); }
        }
        if (open_out && (fds[1].revents & (POLLIN | POLLHUP | POLLERR))) {
            const ssize_t n = read(r.device, buf, sizeof buf);
            if (n <= 0 || send(r.client, buf, (size_t)n, MSG_NOSIGNAL) != n) { open_out = 0; shutdown(r.client, SHUT_WR); }
        }
    }
    forget_conn(r.map, r.client);
    close(r.client);
    close(r.device);
    return NULL;
}

static void *accept_run(void *arg)
{
    struct port_map *m = arg;
    for (;;) {
        const int client = accept(m->listen_fd, NULL, NULL);
        if (client < 0) {
            if (errno == EINTR || errno == ECONNABORTED) continue;
            break; /* the port was deleted */
        }
        struct sockaddr_in device = {0};
        device.sin_family = AF_INET;
        device.sin_port = htons((uint16_t)m->remote_port);
        device.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        const int fd = socket(AF_INET, SOCK_STREAM, 0);
        if (fd < 0 || connect(fd, (struct sockaddr *)&device, sizeof device) != 0) {
            if (fd >= 0) close(fd);
            close(client);
            continue;
        }
        struct relay *r = malloc(sizeof *r);
        if (r == NULL) { close(fd); close(client); continue; }
        r->client = client; r->device = fd; r->map = m;
        pthread_mutex_lock(&lock);
        for (int i = 0; i < MAX_CONNS; i++) if (m->conns[i] < 0) { m->conns[i] = client; break; }
        pthread_mutex_unlock(&lock);
        pthread_t t;
        if (pthread_create(&t, NULL, relay_run, r) == 0) pthread_detach(t);
        else { forget_conn(m, client); close(fd); close(client); free(r); }
    }
    return NULL;
}

/* Opens 127.0.0.1:local_port (0: any free port) forwarding to the device port; returns the local port or -1. */
static jint add_port(jlong handle, jint remote_port, jint local_port)
{
    if (remote_port <= 0 || remote_port > 65535 || local_port < 0 || local_port > 65535) return -1;
    pthread_mutex_lock(&lock);
    struct proxy *p = proxy_of(handle);
    struct port_map *m = NULL;
    for (int i = 0; p != NULL && i < MAX_PORTS; i++) if (!p->ports[i].used) { m = &p->ports[i]; break; }
    if (m == NULL) { pthread_mutex_unlock(&lock); return -1; }
    const int fd = socket(AF_INET, SOCK_STREAM, 0);
    const int one = 1;
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t)local_port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    socklen_t len = sizeof addr;
    if (fd < 0 || setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one) != 0
        || bind(fd, (struct sockaddr *)&addr, sizeof addr) != 0 || listen(fd, 16) != 0
        || getsockname(fd, (struct sockaddr *)&addr, &len) != 0) {
        if (fd >= 0) close(fd);
        pthread_mutex_unlock(&lock);
        return -1;
    }
    m->used = 1;
    m->listen_fd = fd;
    m->local_port = ntohs(addr.sin_port);
    m->remote_port = remote_port;
    for (int i = 0; i < MAX_CONNS; i++) m->conns[i] = -1;
    if (pthread_create(&m->thread, NULL, accept_run, m) != 0) {
        close(fd);
        m->used = 0;
        pthread_mutex_unlock(&lock);
        return -1;
    }
    const jint result = m->local_port;
    pthread_mutex_unlock(&lock);
    return result;
}

/* Closes the local port and its connections. Called with the lock held; releases it while joining. */
static void close_port(struct port_map *m)
{
    shutdown(m->listen_fd, SHUT_RDWR);
    for (int i = 0; i < MAX_CONNS; i++) if (m->conns[i] >= 0) shutdown(m->conns[i], SHUT_RDWR);
    const pthread_t t = m->thread;
    pthread_mutex_unlock(&lock);
    pthread_join(t, NULL);
    pthread_mutex_lock(&lock);
    close(m->listen_fd);
    m->used = 0;
}

#define JNI(name) Java_com_mm_android_dhproxy_client_DHProxyClient_##name

JNIEXPORT jlong JNICALL JNI(Init)(JNIEnv *env, jobject self, jstring host, jint port, jstring key)
{
    (void)env; (void)self; (void)host; (void)port; (void)key;
    pthread_mutex_lock(&lock);
    jlong handle = -1;
    for (int i = 0; i < MAX_PROXIES; i++) {
        if (!proxies[i].used) {
            memset(&proxies[i], 0, sizeof proxies[i]);
            proxies[i].used = 1;
            handle = HANDLE_BASE + i;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jlong JNICALL JNI(InitWithName)(JNIEnv *env, jobject self, jstring host, jint port, jstring key, jstring name, jstring extra)
{
    (void)name; (void)extra;
    return JNI(Init)(env, self, host, port, key);
}

JNIEXPORT jint JNICALL JNI(Status)(JNIEnv *env, jobject self, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    const jint status = proxy_of(handle) != NULL ? PROXY_ONLINE : -1;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jint JNICALL JNI(Query)(JNIEnv *env, jobject self, jstring device_id, jlong handle)
{
    (void)self;
    pthread_mutex_lock(&lock);
    const int known = proxy_of(handle) != NULL;
    pthread_mutex_unlock(&lock);
    if (!known) return -1;
    return device_id != NULL && (*env)->GetStringUTFLength(env, device_id) > 0 ? CHANNEL_ACTIVE : CHANNEL_NON_EXIST;
}

JNIEXPORT jstring JNICALL JNI(GetDeviceInfo)(JNIEnv *env, jobject self, jstring device_id, jlong handle)
{
    (void)self; (void)device_id; (void)handle;
    return (*env)->NewStringUTF(env, "{\"devp2pver\":\"1.0\",\"randsalt\":\"\"}");
}

JNIEXPORT jint JNICALL JNI(AddPort)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local)
{ (void)env; (void)self; (void)id; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddPortEx)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local,
                                      jstring user, jstring pass, jstring salt, jstring version)
{ (void)env; (void)self; (void)id; (void)user; (void)pass; (void)salt; (void)version; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddPortSync)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local, jint timeout)
{ (void)env; (void)self; (void)id; (void)timeout; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddPortSyncEx)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local,
                                          jstring user, jstring pass, jstring salt, jstring version, jint timeout)
{ (void)env; (void)self; (void)id; (void)user; (void)pass; (void)salt; (void)version; (void)timeout; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddTcpRelayPort)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local)
{ (void)env; (void)self; (void)id; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddTcpRelayPortEx)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local,
                                              jstring user, jstring pass, jstring salt, jstring version)
{ (void)env; (void)self; (void)id; (void)user; (void)pass; (void)salt; (void)version; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddTcpRelayPortSync)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local, jint timeout)
{ (void)env; (void)self; (void)id; (void)timeout; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(AddTcpRelayPortSyncEx)(JNIEnv *env, jobject self, jstring id, jlong handle, jint remote, jint local,
                                                  jstring user, jstring pass, jstring salt, jstring version, jint timeout)
{ (void)env; (void)self; (void)id; (void)user; (void)pass; (void)salt; (void)version; (void)timeout; return add_port(handle, remote, local); }

JNIEXPORT jint JNICALL JNI(PortStatus)(JNIEnv *env, jobject self, jint port, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    const jint status = port_of(proxy_of(handle), port) != NULL ? CHANNEL_ACTIVE : CHANNEL_NON_EXIST;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jint JNICALL JNI(GetSockFamily)(JNIEnv *env, jobject self, jint port, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    const jint family = port_of(proxy_of(handle), port) != NULL ? AF_INET : -1;
    pthread_mutex_unlock(&lock);
    return family;
}

JNIEXPORT jint JNICALL JNI(DelPort)(JNIEnv *env, jobject self, jint port, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    struct port_map *m = port_of(proxy_of(handle), port);
    if (m != NULL) close_port(m);
    pthread_mutex_unlock(&lock);
    return m != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(Exit)(JNIEnv *env, jobject self, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    struct proxy *p = proxy_of(handle);
    if (p != NULL) {
        for (int i = 0; i < MAX_PORTS; i++) if (p->ports[i].used) close_port(&p->ports[i]);
        p->used = 0;
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(P2PSetOption)(JNIEnv *env, jobject self, jint option, jint value, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    struct proxy *p = proxy_of(handle);
    const int ok = p != NULL && option >= 0 && option < MAX_OPTIONS;
    if (ok) p->options[option] = value;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(P2PGetOption)(JNIEnv *env, jobject self, jint option, jlong handle)
{
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    struct proxy *p = proxy_of(handle);
    const jint value = (p != NULL && option >= 0 && option < MAX_OPTIONS) ? p->options[option] : -1;
    pthread_mutex_unlock(&lock);
    return value;
}

JNIEXPORT jint JNICALL JNI(QueryRate)(JNIEnv *env, jobject self, jint port, jobject rate, jlong handle)
{ (void)env; (void)self; (void)port; (void)rate; (void)handle; return -1; }

JNIEXPORT jint JNICALL JNI(QueryRemoteInfo)(JNIEnv *env, jobject self, jint port, jobject info, jlong handle)
{ (void)env; (void)self; (void)port; (void)info; (void)handle; return -1; }

JNIEXPORT jint JNICALL JNI(RegP2PTraversalInfoHandler)(JNIEnv *env, jobject self, jobject notifier, jlong handle)
{
    (void)env; (void)self; (void)notifier;
    pthread_mutex_lock(&lock);
    const jint rc = proxy_of(handle) != NULL ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return rc;
}

JNIEXPORT jint JNICALL JNI(SetLogLevel)(JNIEnv *env, jobject self, jint level, jlong handle)
{
    (void)env; (void)self; (void)level;
    pthread_mutex_lock(&lock);
    const jint rc = proxy_of(handle) != NULL ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return rc;
}
