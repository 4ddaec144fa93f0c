/*
 * Stand-in for libkhmigu, the account SDK's native key store (KeyHandlerNative's native methods).
 * Made for this project's sign-in server stand-in (stubs/java/standin/SignInStandIn.java):
 * - generateKey*: derives the session key ks from the login's secrets and the server's nonce,
 *   accepts the server's answer only if its mac is SHA-256(ks ":" WWW-Authenticate header), and
 *   files ks, BTID and expiry under the user's hashed name in the key store directory;
 * - getTokenNative: a one-time token BTID.sourceid.sqn.SHA-256(ks ":" sourceid ":" sqn), which
 *   the server checks with the ks it derived for that BTID;
 * - getSecret1..D: the pieces of the RSA private key of the key pair made for the stand-in (its
 *   public key is assets/server_public_key.pem and client_public_key.pem; the server stand-in
 *   holds the private key, stubs/signin/private_key.pem);
 * - getPaySecret1, 2, E, G1..G5: the payment SDK's keys (AES key, sign key, salt, and the same
 *   public key).
 * SHA-256 comes from java.security.MessageDigest through JNI.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>

static char store_dir[1024] = "ks";

static void sha256_hex(JNIEnv *env, const char *text, char out[65]) {
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get = (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jobject sha = (*env)->CallStaticObjectMethod(env, md, get, (*env)->NewStringUTF(env, "SHA-256"));
    jsize len = (jsize) strlen(text);
    jbyteArray in = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, in, 0, len, (const jbyte *) text);
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, sha, digest, in);
    unsigned char bytes[32];
    (*env)->GetByteArrayRegion(env, hash, 0, 32, (jbyte *) bytes);
    for (int i = 0; i < 32; i++) {
        sprintf(out + 2 * i, "%02x", bytes[i]);
    }
}

/* a Java string as a malloc'd C string ("" for null) */
static char *str(JNIEnv *env, jstring s) {
    const char *utf = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    char *copy = strdup(utf);
    if (s) {
        (*env)->ReleaseStringUTFChars(env, s, utf);
    }
    return copy;
}

static void record_path(const char *user, char *path, size_t size) {
    snprintf(path, size, "%s/%s", store_dir, user);
}

/* checks the server's mac over its header with ks, then files ks, BTID and expiry for the user */
static jboolean keep_key(JNIEnv *env, jstring user, const char *ks_input, jstring btid, jlong lifetime,
                         jstring header, jstring mac) {
    char ks[65], expected[65], path[1200];
    sha256_hex(env, ks_input, ks);
    char *h = str(env, header), *m = str(env, mac), *u = str(env, user), *b = str(env, btid);
    char *signed_text = malloc(strlen(ks) + strlen(h) + 2);
    sprintf(signed_text, "%s:%s", ks, h);
    sha256_hex(env, signed_text, expected);
    jboolean ok = strcmp(expected, m) == 0 && *b != '\0';
    if (ok) {
        record_path(u, path, sizeof path);
        FILE *f = fopen(path, "w");
        ok = f != NULL;
        if (f) {
            fprintf(f, "%s\n%s\n%lld\n", ks, b, (long long) time(NULL) + (long long) lifetime);
            fclose(f);
        }
    }
    free(signed_text); free(h); free(m); free(u); free(b);
    return ok;
}

JNIEXPORT void JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_initNative(JNIEnv *env, jclass c, jstring dir) {
    char *d = str(env, dir);
    snprintf(store_dir, sizeof store_dir, "%s", d);
    mkdir(store_dir, 0700);
    free(d);
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_deleteUserInfoNative(JNIEnv *env, jclass c, jstring user) {
    char path[1200];
    char *u = str(env, user);
    record_path(u, path, sizeof path);
    free(u);
    return remove(path) == 0;
}

/* password or SMS-code login: ks from HA1 (the digest of name, realm and secret), nonce and cnonce */
JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyHTTPNative(JNIEnv *env, jclass c,
        jstring user, jstring ha1, jstring nonce, jstring cnonce, jlong lifetime, jstring btid, jlong sqn,
        jstring header, jstring mac) {
    char *a = str(env, ha1), *n = str(env, nonce), *cn = str(env, cnonce);
    char *input = malloc(strlen(a) + strlen(n) + strlen(cn) + 3);
    sprintf(input, "%s:%s:%s", a, n, cn);
    jboolean ok = keep_key(env, user, input, btid, lifetime, header, mac);
    free(input); free(a); free(n); free(cn);
    return ok;
}

/* data-SMS and WAP logins: the client nonce went to the server by SMS or encrypted, ks from both nonces */
static jboolean nonce_key(JNIEnv *env, jstring user, jstring nonce, jstring client_nonce, jlong lifetime,
                          jstring btid, jstring header, jstring mac) {
    char *n = str(env, nonce), *cn = str(env, client_nonce);
    char *input = malloc(strlen(n) + strlen(cn) + 2);
    sprintf(input, "%s:%s", n, cn);
    jboolean ok = keep_key(env, user, input, btid, lifetime, header, mac);
    free(input); free(n); free(cn);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyHTTPSms(JNIEnv *env, jclass c,
        jstring user, jstring nonce, jstring client_nonce, jlong lifetime, jstring btid, jlong sqn,
        jstring header, jstring mac) {
    return nonce_key(env, user, nonce, client_nonce, lifetime, btid, header, mac);
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyWap(JNIEnv *env, jclass c,
        jstring user, jstring nonce, jstring client_nonce, jlong lifetime, jstring btid, jlong sqn,
        jstring header, jstring mac) {
    return nonce_key(env, user, nonce, client_nonce, lifetime, btid, header, mac);
}

/* "null" without a live key; the caller drops the token's last character, the line end */
JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getTokenNative(JNIEnv *env, jclass c,
        jstring user, jstring passid, jstring sourceid, jlong sqn) {
    char path[1200], ks[65] = "", btid[256] = "", input[512], mac[65], token[600];
    long long expiry = 0;
    char *u = str(env, user), *s = str(env, sourceid);
    record_path(u, path, sizeof path);
    FILE *f = fopen(path, "r");
    int found = f && fscanf(f, "%64s %255s %lld", ks, btid, &expiry) == 3;
    if (f) {
        fclose(f);
    }
    jstring result;
    if (!found || expiry < (long long) time(NULL)) {
        result = (*env)->NewStringUTF(env, "null");
    } else {
        snprintf(input, sizeof input, "%s:%s:%lld", ks, s, (long long) sqn);
        sha256_hex(env, input, mac);
        snprintf(token, sizeof token, "%s.%s.%lld.%s\n", btid, s, (long long) sqn, mac);
        result = (*env)->NewStringUTF(env, token);
    }
    free(u); free(s);
    return result;
}

#define SECRET(name, value) \
    JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_##name(JNIEnv *env, jclass c) { \
        return (*env)->NewStringUTF(env, value); \
    }
SECRET(getSecret1, "TUlJQ2RnSUJBREFOQmdrcWhraUc5dzBCQVFFRkFBU0NBbUF3Z2dKY0FnRUFBb0dCQUsvc01hbEczbmE4UGpmdHJPckY=")
SECRET(getSecret2, "QVdMaWwrYlBON2Q0aVphWWdLU0dJZ1V3TGlnaVMyZy82a2NWcTlOUTVuSmFWdzFNbDRCenFFQmRHTGxUdFJiVlk1TmU=")
SECRET(getSecret3, "V0NOK0laUlEraEs5cHpRdCtnVE55dUs5LzJWRmNwM21ZNUtheGcwcllsaU5NWmxqRGdBbzA0anNGMUNqRmNGd2ErUjE=")
SECRET(getSecret4, "VHROcEVYSmxGTGxWMHFwZEFnTUJBQUVDZ1lBYk9YUWQvQ2VsUEZCc20wMXRMM3VkYisrTituZG0zeko3cWJJT3crc3o=")
SECRET(getSecret5, "M2xibVF4aGtVNi9QdkZ6UTRPNG91QzVNa3BQSGZ4NkVoMk95R25BbHpuUVFNbWlmMWJ3eVIrdWxJVjBseElhLw==")
SECRET(getSecret6, "TGdCd2ZoeU9Zdms5VzlBM2xyUTJKbC9ORnZtTmYyRXk4RUVNQXRNZ0RlOUFXUnBPNWhXMWdlMzRMREdYcFR1ZQ==")
SECRET(getSecret7, "U1FKQkFPUWZEOU1GRXk0bGhOUTVPbDh2eHVCK2lUS3hadTZzN21mbTZENVliU0VmamZadDZyK2FaWjNVVjU0Qw==")
SECRET(getSecret8, "bUFHL3RTTVBBUUpKcm1TczJibTdQYXllRjJzQ1FRREZiQThEenpiZlZoRkxRa2VDY2s3RStNbW5QdS9jdHFJVw==")
SECRET(getSecret9, "NkFINS9idWp1eHN3MzRsMW1HWGFOSXZzN0RZbnNIVExHWXMremlEV0VBald1SEltT0Y5WEFrQkhJamg1QU5nZQ==")
SECRET(getSecretA, "UjZ6SDBLQ1hGZnJaL2hzaUo1ZUZUWDk1L3RMa3ZnWXBrZ0ZlbXAvYzUzUlFadXA3Wnl1blAvUm4za0hlU01PTQ==")
SECRET(getSecretB, "dVNtYmRQdWlYQm5KQWtBSy9mNUVCd2lXSE5PdnJnd1BQbEFXZFllODBTdEh6Yjl1cVJKYkdmNlZtamhrV3ozcg==")
SECRET(getSecretC, "RjBZc2hScDVZWm1PVWl2ZWx4aUNzYlZ3VmNvNE1tTGdyK2pYQWtFQXZScGZqTExwNWU0aGNsdE1uVDFzQjZPdA==")
SECRET(getSecretD, "TE1RNWFWWHFYVFhlT3BZU1V2VkxjQi9Ya1h2dlBJVGFGV1V2OS80aTJ2aTFEVmZvaDg5OTlDU016ZHNpTXc9PQ==")
SECRET(getPaySecret1, "MWFkMWFiZWZlMDEyZjY4Yw==")
SECRET(getPaySecret2, "NzU1MTlkOGRiNmY5MmY1MGQ3NjI2Nzc1ZDJjNGMxYjc=")
SECRET(getPaySecretE, "NzkyMjZlYjY5ODgxMmYwOWU4NmQxNDVjZWRiNTc1NTQ=")
SECRET(getPaySecretG1, "VFVsSFprMUJNRWREVTNGSFUwbGlNMFJSUlVKQlVWVkJRVFJIVGtGRVEwSnBVVXRDWjFGRGRqZEVSM0JT")
SECRET(getPaySecretG2, "ZERVeWRrUTBNemRoZW5GNFVVWnBOSEJtYlhwNlpUTmxTVzFYYlVsRGEyaHBTVVpOUXpSdlNXdDBiMUFy")
SECRET(getPaySecretG3, "Y0VoR1lYWlVWVTlhZVZkc1kwNVVTbVZCWXpab1FWaFNhVFZWTjFWWE1WZFBWRmhzWjJwbWFVZFY=")
SECRET(getPaySecretG4, "VlZCdlUzWmhZekJNWm05RmVtTnlhWFptT1d4U1dFdGtOVzFQVTIxeldVNUxNa3BaYWxSSFdsbDM=")
SECRET(getPaySecretG5, "TkVGTFRrOUpOMEprVVc5NFdFSmpSM1pyWkZVM1ZHRlNSbmxhVWxNMVZtUkxjVmhSU1VSQlVVRkM=")
