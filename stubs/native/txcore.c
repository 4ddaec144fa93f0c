/*
 * Stand-in for libtxcore, the native transmit library behind wimo.tx.TXManager (the maker's
 * library is not to be had). It does the one role the app uses, the UPnP control point
 * (TXManager.DeviceType.UpnpCtrlPt = 6); open() refuses the other device types with -1.
 *
 *  - open(6, config XML): keeps the config's DeviceType as the search target.
 *  - start(): binds a UDP socket for SSDP and an HTTP server for GENA events on the host named by
 *    the system property "txcore.ssdp" (host:port, default 127.0.0.1:1900) and posts 2003
 *    "ip:port" of the HTTP server. It serves no media files.
 *  - pushData 7001: one unicast M-SEARCH to txcore.ssdp (never to a multicast or broadcast
 *    address). Each device that answers is described by its description XML, posted as 2000, and
 *    its evented services are subscribed to. NOTIFY ssdp:byebye posts 2001 with the device's UDN.
 *  - pushData 7000: an action as UpnpSourceGenerater writes it (root element = action in the
 *    service type's namespace, UDN attribute, arguments as children) goes to the device as a SOAP
 *    call; the reply is posted as 2002: the action's response element with UDN and
 *    actionResponseCode (0, or the UPnP error code) added.
 *  - GENA NOTIFY bodies are posted as 2004 with a deviceUDN element added.
 * Messages go to Java through TXManager.postEventFromNative(weak_this, what, 0, 0, String).
 */
#include <jni.h>
#include <pthread.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>

#define MAX_TX 256
#define MAX_DEVICES 16
#define MAX_SERVICES 4
#define BUF 65536

enum { MSG_DISCOVERY = 2000, MSG_BYEBYE = 2001, MSG_ACTIONCOMPLETE = 2002, MSG_SERVERINFO = 2003,
       MSG_SENDEVENT = 2004 };

typedef struct {
    char type[128], control[256], event[256], sid[128];
} service_t;

typedef struct {
    char udn[128], host[64];
    int port, nsvc, gone;
    service_t svc[MAX_SERVICES];
} device_t;

typedef struct {
    jobject weak;                 /* global ref to the WeakReference given to native_setup */
    int opened, udp, http, http_port, ssdp_port, ndev;
    volatile int running;
    char devtype[128], host[64];
    pthread_t thread;
    pthread_mutex_t lock;
    device_t dev[MAX_DEVICES];
} tx_t;

static JavaVM *vm;
static jclass tx_class;
static jmethodID post_mid;
static jfieldID ctx_fid;
static tx_t *table[MAX_TX];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static tx_t *tx_of(JNIEnv *env, jobject thiz) {
    int slot = (*env)->GetIntField(env, thiz, ctx_fid);
    return slot > 0 && slot <= MAX_TX ? table[slot - 1] : NULL;
}

static void post(tx_t *tx, int what, const char *text) {
    JNIEnv *env;
    int attached = 0;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
        attached = 1;
    }
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, tx_class, post_mid, tx->weak, what, 0, 0, s);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, s);
    if (attached)
        (*vm)->DetachCurrentThread(vm);
}

/* ---- small text helpers ---- */

static void copy(char *out, int cap, const char *from, int len) {
    if (len < 0) len = 0;
    if (len >= cap) len = cap - 1;
    memcpy(out, from, len);
    out[len] = 0;
}

/* the text of the first <tag>...</tag> in [xml, end), "" when absent */
static void tag_text(const char *xml, const char *end, const char *tag, char *out, int cap) {
    char open[64], close[64];
    snprintf(open, sizeof open, "<%s>", tag);
    snprintf(close, sizeof close, "</%s>", tag);
    const char *a = strstr(xml, open), *b;
    out[0] = 0;
    if (!a || a >= end) return;
    a += strlen(open);
    b = strstr(a, close);
    if (b && b <= end) copy(out, cap, a, b - a);
}

/* the value of an HTTP header (case-insensitive name), "" when absent */
static void header(const char *msg, const char *name, char *out, int cap) {
    int n = strlen(name);
    const char *p = msg;
    out[0] = 0;
    while ((p = strstr(p, "\r\n")) != NULL) {
        p += 2;
        if (strncasecmp(p, name, n) == 0 && p[n] == ':') {
            p += n + 1;
            while (*p == ' ') p++;
            copy(out, cap, p, strcspn(p, "\r\n"));
            return;
        }
    }
}

/* http://host:port/path -> parts; 0 on success */
static int parse_url(const char *url, char *host, int *port, char *path) {
    const char *p, *slash;
    if (strncmp(url, "http://", 7) != 0) return -1;
    p = url + 7;
    slash = strchr(p, '/');
    if (!slash) slash = p + strlen(p);
    const char *colon = memchr(p, ':', slash - p);
    copy(host, 64, p, (colon ? colon : slash) - p);
    *port = colon ? atoi(colon + 1) : 80;
    const char *from = *slash ? slash : "/";
    copy(path, 256, from, strlen(from));
    return 0;
}

/* one HTTP exchange with Connection: close; returns the status code (-1 when unreachable) and the
   whole response in resp */
static int http(const char *host, int port, const char *req, int reqlen, char *resp, int cap) {
    struct sockaddr_in a;
    struct timeval tv = { 5, 0 };
    int fd = socket(AF_INET, SOCK_STREAM, 0), n, got = 0;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons(port);
    resp[0] = 0;
    if (fd < 0 || inet_pton(AF_INET, host, &a.sin_addr) != 1) {
        if (fd >= 0) close(fd);
        return -1;
    }
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    if (connect(fd, (struct sockaddr *) &a, sizeof a) < 0 || send(fd, req, reqlen, MSG_NOSIGNAL) != reqlen) {
        close(fd);
        return -1;
    }
    while (got < cap - 1 && (n = recv(fd, resp + got, cap - 1 - got, 0)) > 0) got += n;
    resp[got] = 0;
    close(fd);
    return strncmp(resp, "HTTP/1.", 7) == 0 ? atoi(resp + 9) : -1;
}

static const char *body_of(const char *resp) {
    const char *b = strstr(resp, "\r\n\r\n");
    return b ? b + 4 : resp + strlen(resp);
}

/* ---- devices ---- */

static device_t *find_device(tx_t *tx, const char *udn) {
    for (int i = 0; i < tx->ndev; i++)
        if (!tx->dev[i].gone && strcmp(tx->dev[i].udn, udn) == 0) return &tx->dev[i];
    return NULL;
}

static void subscribe(tx_t *tx, device_t *d, int index) {
    char *req = malloc(BUF), *resp = malloc(BUF);
    for (int i = 0; i < d->nsvc; i++) {
        if (!d->svc[i].event[0]) continue;
        int n = snprintf(req, BUF, "SUBSCRIBE %s HTTP/1.1\r\nHOST: %s:%d\r\nCALLBACK: <http://%s:%d/dev/%d>\r\n"
                         "NT: upnp:event\r\nTIMEOUT: Second-1800\r\nConnection: close\r\n\r\n",
                         d->svc[i].event, d->host, d->port, tx->host, tx->http_port, index);
        if (http(d->host, d->port, req, n, resp, BUF) == 200)
            header(resp, "SID", d->svc[i].sid, sizeof d->svc[i].sid);
    }
    free(req);
    free(resp);
}

static void unsubscribe(device_t *d) {
    char req[512], resp[1024];
    for (int i = 0; i < d->nsvc; i++) {
        if (!d->svc[i].sid[0]) continue;
        int n = snprintf(req, sizeof req, "UNSUBSCRIBE %s HTTP/1.1\r\nHOST: %s:%d\r\nSID: %s\r\nConnection: close\r\n\r\n",
                         d->svc[i].event, d->host, d->port, d->svc[i].sid);
        http(d->host, d->port, req, n, resp, sizeof resp);
        d->svc[i].sid[0] = 0;
    }
}

/* a device answered the search or announced itself: describe and subscribe to it once */
static void device_found(tx_t *tx, const char *location, const char *usn) {
    char host[64], path[256], req[512], udn[128];
    int port, n;
    copy(udn, sizeof udn, usn, strstr(usn, "::") ? strstr(usn, "::") - usn : (int) strlen(usn));
    pthread_mutex_lock(&tx->lock);
    int known = find_device(tx, udn) != NULL || tx->ndev >= MAX_DEVICES;
    pthread_mutex_unlock(&tx->lock);
    if (known || parse_url(location, host, &port, path) != 0) return;

    char *resp = malloc(BUF);
    n = snprintf(req, sizeof req, "GET %s HTTP/1.1\r\nHOST: %s:%d\r\nConnection: close\r\n\r\n", path, host, port);
    if (http(host, port, req, n, resp, BUF) == 200) {
        const char *desc = body_of(resp), *end = desc + strlen(desc), *s = desc, *e;
        device_t d;
        memset(&d, 0, sizeof d);
        tag_text(desc, end, "UDN", d.udn, sizeof d.udn);
        copy(d.host, sizeof d.host, host, strlen(host));
        d.port = port;
        while (d.nsvc < MAX_SERVICES && (s = strstr(s, "<service>")) != NULL && (e = strstr(s, "</service>")) != NULL) {
            service_t *v = &d.svc[d.nsvc++];
            tag_text(s, e, "serviceType", v->type, sizeof v->type);
            tag_text(s, e, "controlURL", v->control, sizeof v->control);
            tag_text(s, e, "eventSubURL", v->event, sizeof v->event);
            s = e;
        }
        pthread_mutex_lock(&tx->lock);
        int index = -1;
        if (d.udn[0] && !find_device(tx, d.udn) && tx->ndev < MAX_DEVICES) {
            index = tx->ndev++;
            tx->dev[index] = d;
        }
        pthread_mutex_unlock(&tx->lock);
        if (index >= 0) {
            post(tx, MSG_DISCOVERY, desc);
            subscribe(tx, &tx->dev[index], index);
        }
    }
    free(resp);
}

static void ssdp_received(tx_t *tx, char *msg) {
    char location[256], usn[192], nts[64];
    header(msg, "LOCATION", location, sizeof location);
    header(msg, "USN", usn, sizeof usn);
    header(msg, "NTS", nts, sizeof nts);
    if (strcmp(nts, "ssdp:byebye") == 0) {
        char udn[128];
        copy(udn, sizeof udn, usn, strstr(usn, "::") ? strstr(usn, "::") - usn : (int) strlen(usn));
        pthread_mutex_lock(&tx->lock);
        device_t *d = find_device(tx, udn);
        if (d) d->gone = 1;
        pthread_mutex_unlock(&tx->lock);
        if (d) post(tx, MSG_BYEBYE, udn);
    } else if (location[0] && usn[0]) {
        device_found(tx, location, usn);
    }
}

/* a GENA NOTIFY on /dev/<index>: answer it, then post the property set with the device's UDN */
static void event_received(tx_t *tx, int fd) {
    char *msg = malloc(BUF), len[16], udn[128] = "";
    int got = 0, n, index = -1;
    struct timeval tv = { 5, 0 };
    const char *body = NULL;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    while (got < BUF - 1 && (n = recv(fd, msg + got, BUF - 1 - got, 0)) > 0) {
        got += n;
        msg[got] = 0;
        if ((body = strstr(msg, "\r\n\r\n")) != NULL) {
            header(msg, "CONTENT-LENGTH", len, sizeof len);
            if (msg + got - (body + 4) >= atoi(len)) break;
        }
    }
    msg[got] = 0;
    const char *ok = "HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    send(fd, ok, strlen(ok), MSG_NOSIGNAL);
    close(fd);
    sscanf(msg, "NOTIFY /dev/%d", &index);
    pthread_mutex_lock(&tx->lock);
    if (index >= 0 && index < tx->ndev && !tx->dev[index].gone)
        copy(udn, sizeof udn, tx->dev[index].udn, strlen(tx->dev[index].udn));
    pthread_mutex_unlock(&tx->lock);
    const char *set = body ? strstr(body, "propertyset") : NULL;
    const char *gt = set ? strchr(set, '>') : NULL;
    if (udn[0] && gt) {
        char *event = malloc(BUF + 256);
        snprintf(event, BUF + 256, "%.*s<deviceUDN>%s</deviceUDN>%s", (int) (gt + 1 - (body + 4)), body + 4, udn, gt + 1);
        post(tx, MSG_SENDEVENT, event);
        free(event);
    }
    free(msg);
}

static void *run(void *arg) {
    tx_t *tx = arg;
    char *msg = malloc(BUF);
    while (tx->running) {
        struct pollfd fds[2] = { { tx->udp, POLLIN, 0 }, { tx->http, POLLIN, 0 } };
        if (poll(fds, 2, 200) <= 0) continue;
        if (fds[0].revents & POLLIN) {
            int n = recv(tx->udp, msg, BUF - 1, 0);
            if (n > 0) {
                msg[n] = 0;
                ssdp_received(tx, msg);
            }
        }
        if (fds[1].revents & POLLIN) {
            int fd = accept(tx->http, NULL, NULL);
            if (fd >= 0) event_received(tx, fd);
        }
    }
    free(msg);
    return NULL;
}

/* ---- actions ---- */

/* the value of attribute name="..." inside the start tag [tag, end) */
static void attribute(const char *tag, const char *end, const char *name, char *out, int cap) {
    char key[32];
    snprintf(key, sizeof key, " %s=", name);
    const char *a = strstr(tag, key);
    out[0] = 0;
    if (!a || a >= end) return;
    a += strlen(key);
    char quote = *a++;
    const char *b = strchr(a, quote);
    if (b && b < end) copy(out, cap, a, b - a);
}

static int send_action(tx_t *tx, const char *xml) {
    char name[64], st[128], udn[128], host[64], path[256], code[16] = "0";
    const char *tag = xml, *tag_end, *inner, *inner_end;
    int port = 0;
    while ((tag = strchr(tag, '<')) != NULL && (tag[1] == '?' || tag[1] == '!')) tag++;
    if (!tag || !(tag_end = strchr(tag, '>'))) return -1;
    copy(name, sizeof name, tag + 1, strcspn(tag + 1, " />"));
    attribute(tag, tag_end, "xmlns", st, sizeof st);
    attribute(tag, tag_end, "UDN", udn, sizeof udn);
    if (tag_end[-1] == '/') {
        inner = inner_end = tag_end;
    } else {
        char close_tag[80];
        snprintf(close_tag, sizeof close_tag, "</%s>", name);
        inner = tag_end + 1;
        if (!(inner_end = strstr(inner, close_tag))) return -1;
    }

    pthread_mutex_lock(&tx->lock);
    device_t *d = find_device(tx, udn);
    for (int i = 0; d && i < d->nsvc; i++)
        if (strcmp(d->svc[i].type, st) == 0) {
            copy(host, sizeof host, d->host, strlen(d->host));
            port = d->port;
            copy(path, sizeof path, d->svc[i].control, strlen(d->svc[i].control));
        }
    pthread_mutex_unlock(&tx->lock);
    if (!port) return -1;

    char *body = malloc(BUF), *req = malloc(BUF + 1024), *resp = malloc(BUF), *out = malloc(BUF + 512);
    int blen = snprintf(body, BUF, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                        "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                        "<u:%s xmlns:u=\"%s\">%.*s</u:%s></s:Body></s:Envelope>",
                        name, st, (int) (inner_end - inner), inner, name);
    int n = snprintf(req, BUF + 1024, "POST %s HTTP/1.1\r\nHOST: %s:%d\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n"
                     "CONTENT-LENGTH: %d\r\nSOAPACTION: \"%s#%s\"\r\nConnection: close\r\n\r\n%s",
                     path, host, port, blen, st, name, body);
    int status = http(host, port, req, n, resp, BUF), ret = -1;
    const char *b = body_of(resp), *r = strstr(b, "Body>");
    const char *start = r ? strchr(r, '<') : NULL, *start_end = start ? strchr(start, '>') : NULL;
    if (status == 200 && start_end) {
        char rname[80], close_tag[84];
        copy(rname, sizeof rname, start + 1, strcspn(start + 1, " />"));
        snprintf(close_tag, sizeof close_tag, "</%s>", rname);
        int self_closed = start_end[-1] == '/';
        const char *content = start_end + 1, *content_end = self_closed ? content : strstr(content, close_tag);
        if (content_end) {
            snprintf(out, BUF + 512, "%.*s>%.*s<UDN>%s</UDN><actionResponseCode>0</actionResponseCode>%s",
                     (int) (start_end - self_closed - start), start, (int) (content_end - content), content, udn, close_tag);
            ret = 0;
        }
    } else if (status > 0) {
        tag_text(b, b + strlen(b), "errorCode", code, sizeof code);
        snprintf(out, BUF + 512, "<%sResponse xmlns=\"%s\"><UDN>%s</UDN><actionResponseCode>%s</actionResponseCode></%sResponse>",
                 name, st, udn, code[0] ? code : "501", name);
        ret = 0;
    }
    if (ret == 0) post(tx, MSG_ACTIONCOMPLETE, out);
    free(body);
    free(req);
    free(resp);
    free(out);
    return ret;
}

static int search(tx_t *tx) {
    char msg[512];
    struct sockaddr_in a;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons(tx->ssdp_port);
    inet_pton(AF_INET, tx->host, &a.sin_addr);
    int n = snprintf(msg, sizeof msg, "M-SEARCH * HTTP/1.1\r\nHOST: %s:%d\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: %s\r\n\r\n",
                     tx->host, tx->ssdp_port, tx->devtype);
    return sendto(tx->udp, msg, n, 0, (struct sockaddr *) &a, sizeof a) == n ? 0 : -1;
}

/* ---- JNI ---- */

JNIEXPORT void JNICALL Java_wimo_tx_TXManager_native_1setup(JNIEnv *env, jobject thiz, jobject weak) {
    if (!tx_class) {
        tx_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
        post_mid = (*env)->GetStaticMethodID(env, tx_class, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
        ctx_fid = (*env)->GetFieldID(env, tx_class, "mNativeContext", "I");
    }
    tx_t *tx = calloc(1, sizeof *tx);
    tx->weak = (*env)->NewGlobalRef(env, weak);
    tx->udp = tx->http = -1;
    pthread_mutex_init(&tx->lock, NULL);
    pthread_mutex_lock(&table_lock);
    for (int i = 0; i < MAX_TX; i++)
        if (!table[i]) {
            table[i] = tx;
            (*env)->SetIntField(env, thiz, ctx_fid, i + 1);
            break;
        }
    pthread_mutex_unlock(&table_lock);
}

JNIEXPORT jint JNICALL Java_wimo_tx_TXManager_open(JNIEnv *env, jobject thiz, jint type, jstring config) {
    tx_t *tx = tx_of(env, thiz);
    if (!tx || type != 6 || !config) return -1;
    const char *cfg = (*env)->GetStringUTFChars(env, config, NULL);
    tag_text(cfg, cfg + strlen(cfg), "DeviceType", tx->devtype, sizeof tx->devtype);
    (*env)->ReleaseStringUTFChars(env, config, cfg);
    if (!tx->devtype[0]) strcpy(tx->devtype, "ssdp:all");
    tx->opened = 1;
    return 0;
}

static int bound_socket(const char *host, int type) {
    struct sockaddr_in a;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    int fd = socket(AF_INET, type, 0);
    if (fd < 0) return -1;
    if (inet_pton(AF_INET, host, &a.sin_addr) != 1 || bind(fd, (struct sockaddr *) &a, sizeof a) < 0
        || (type == SOCK_STREAM && listen(fd, 16) < 0)) {
        close(fd);
        return -1;
    }
    return fd;
}

JNIEXPORT jint JNICALL Java_wimo_tx_TXManager_start(JNIEnv *env, jobject thiz, jstring command) {
    tx_t *tx = tx_of(env, thiz);
    char where[96] = "127.0.0.1:1900", info[96];
    if (!tx || !tx->opened) return -1;
    if (tx->running) return 0;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "txcore.ssdp"));
    if (value) {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        copy(where, sizeof where, v, strlen(v));
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
    char *colon = strrchr(where, ':');
    copy(tx->host, sizeof tx->host, where, colon ? colon - where : (int) strlen(where));
    tx->ssdp_port = colon ? atoi(colon + 1) : 1900;

    struct sockaddr_in a;
    socklen_t alen = sizeof a;
    tx->udp = bound_socket(tx->host, SOCK_DGRAM);
    tx->http = bound_socket(tx->host, SOCK_STREAM);
    if (tx->udp < 0 || tx->http < 0 || getsockname(tx->http, (struct sockaddr *) &a, &alen) < 0) {
        if (tx->udp >= 0) close(tx->udp);
        if (tx->http >= 0) close(tx->http);
        tx->udp = tx->http = -1;
        post(tx, MSG_SERVERINFO, "error");
        return -1;
    }
    tx->http_port = ntohs(a.sin_port);
    tx->running = 1;
    pthread_create(&tx->thread, NULL, run, tx);
    snprintf(info, sizeof info, "%s:%d", tx->host, tx->http_port);
    post(tx, MSG_SERVERINFO, info);
    return 0;
}

JNIEXPORT jint JNICALL Java_wimo_tx_TXManager_pushData(JNIEnv *env, jobject thiz, jint session, jbyteArray data, jint type) {
    tx_t *tx = tx_of(env, thiz);
    if (!tx || !tx->running) return -1;
    if (type == 7001) return search(tx);
    if (type != 7000 || !data) return -1;
    int len = (*env)->GetArrayLength(env, data);
    char *xml = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) xml);
    xml[len] = 0;
    int ret = send_action(tx, xml);
    free(xml);
    return ret;
}

JNIEXPORT void JNICALL Java_wimo_tx_TXManager_stop(JNIEnv *env, jobject thiz, jint session) {
    tx_t *tx = tx_of(env, thiz);
    if (!tx || !tx->running) return;
    tx->running = 0;
    pthread_join(tx->thread, NULL);
    for (int i = 0; i < tx->ndev; i++) unsubscribe(&tx->dev[i]);
    close(tx->udp);
    close(tx->http);
    tx->udp = tx->http = -1;
}

JNIEXPORT void JNICALL Java_wimo_tx_TXManager_close(JNIEnv *env, jobject thiz) {
    tx_t *tx = tx_of(env, thiz);
    if (!tx) return;
    Java_wimo_tx_TXManager_stop(env, thiz, 0);
    tx->ndev = 0;
    tx->opened = 0;
}

JNIEXPORT void JNICALL Java_wimo_tx_TXManager_native_1finalize(JNIEnv *env, jobject thiz) {
    tx_t *tx = tx_of(env, thiz);
    if (!tx) return;
    Java_wimo_tx_TXManager_close(env, thiz);
    pthread_mutex_lock(&table_lock);
    table[(*env)->GetIntField(env, thiz, ctx_fid) - 1] = NULL;
    pthread_mutex_unlock(&table_lock);
    (*env)->SetIntField(env, thiz, ctx_fid, 0);
    (*env)->DeleteGlobalRef(env, tx->weak);
    free(tx);
}

/* no video sink in this stand-in */
JNIEXPORT void JNICALL Java_wimo_tx_TXManager_setSurface(JNIEnv *env, jobject thiz, jint session) {
}
