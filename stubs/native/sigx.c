/*
 * Stand-in for the native search library ("sigx") behind com.sytavio.recognition.Searcher.
 * It reads the signature format that the SigX stand-in writes (see the top of
 * stubs/java/com/sytavio/sigx/SigX.java): for each query hash it finds the reference hashes
 * equal to it and votes for (reference, reference frame - query frame). Each query frame gives at
 * most one vote to an offset, however many of its hashes agree there, since a held note repeats
 * the same hashes frame after frame and one note shared by two songs would otherwise win many
 * votes. The reference and time offset with the most votes win, if they reach MIN_VOTES and
 * AGREEING_SHARE of the query's frames that hold hashes; else search returns null. Measured on
 * music-like songs of one scale and tempo: excerpts of a reference score over 0.85 even with
 * noise louder than the music, unrelated 3 to 12 s excerpts under 0.5, so two thirds lies
 * between. It cannot measure skew, so tskew and fskew are 0.
 * Malformed signature bytes throw InvalidSignatureException.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define HOP_SECONDS (256.0f / 8000.0f)
#define MIN_VOTES 10
#define AGREEING_SHARE (2.0 / 3.0)

typedef struct { uint32_t hash; int32_t ref; int32_t frame; } entry_t;
typedef struct { entry_t *entries; size_t count; } index_t;
typedef struct { int32_t ref; int32_t delta; int32_t frame; } vote_t;

static uint32_t read_u32(const uint8_t *b) {
    return ((uint32_t) b[0] << 24) | ((uint32_t) b[1] << 16) | ((uint32_t) b[2] << 8) | b[3];
}

/* Returns the number of hashes, or -1 when the bytes are not a signature. */
static long check(const uint8_t *b, size_t len) {
    if (len < 12 || memcmp(b, "SGX1", 4) != 0) return -1;
    uint32_t frames = read_u32(b + 4), n = read_u32(b + 8);
    if ((len - 12) / 8 != n || (len - 12) % 8 != 0) return -1;
    for (uint32_t i = 0; i < n; i++) {
        if (read_u32(b + 16 + 8 * i) >= frames) return -1;
    }
    return (long) n;
}

static uint8_t *copy_bytes(JNIEnv *env, jbyteArray array, size_t *len) {
    *len = array ? (size_t) (*env)->GetArrayLength(env, array) : 0;
    uint8_t *bytes = malloc(*len + 1);
    if (*len) (*env)->GetByteArrayRegion(env, array, 0, (jsize) *len, (jbyte *) bytes);
    return bytes;
}

static void throw_invalid(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "com/sytavio/recognition/InvalidSignatureException");
    if (cls) (*env)->ThrowNew(env, cls, message);
}

static jfieldID opaque_field(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "opaque", "J");
}

static int by_hash(const void *a, const void *b) {
    uint32_t x = ((const entry_t *) a)->hash, y = ((const entry_t *) b)->hash;
    return x < y ? -1 : x > y;
}

static int by_vote(const void *a, const void *b) {
    const vote_t *x = a, *y = b;
    if (x->ref != y->ref) return x->ref < y->ref ? -1 : 1;
    if (x->delta != y->delta) return x->delta < y->delta ? -1 : 1;
    return x->frame < y->frame ? -1 : x->frame > y->frame;
}

static int by_int(const void *a, const void *b) {
    int32_t x = *(const int32_t *) a, y = *(const int32_t *) b;
    return x < y ? -1 : x > y;
}

JNIEXPORT void JNICALL Java_com_sytavio_recognition_Searcher_construct(
        JNIEnv *env, jobject self, jobjectArray signatures, jint density) {
    (void) density;
    jsize refs = signatures ? (*env)->GetArrayLength(env, signatures) : 0;
    index_t *index = calloc(1, sizeof(index_t));
    for (jsize r = 0; r < refs; r++) {
        jbyteArray array = (jbyteArray) (*env)->GetObjectArrayElement(env, signatures, r);
        size_t len;
        uint8_t *b = copy_bytes(env, array, &len);
        long n = check(b, len);
        if (n < 0) {
            free(b);
            free(index->entries);
            free(index);
            throw_invalid(env, "Reference signature is malformed");
            return;
        }
        index->entries = realloc(index->entries, (index->count + (size_t) n + 1) * sizeof(entry_t));
        for (long i = 0; i < n; i++) {
            entry_t *e = &index->entries[index->count++];
            e->hash = read_u32(b + 12 + 8 * i);
            e->frame = (int32_t) read_u32(b + 16 + 8 * i);
            e->ref = (int32_t) r;
        }
        free(b);
        (*env)->DeleteLocalRef(env, array);
    }
    qsort(index->entries, index->count, sizeof(entry_t), by_hash);
    (*env)->SetLongField(env, self, opaque_field(env, self), (jlong) (intptr_t) index);
}

JNIEXPORT void JNICALL Java_com_sytavio_recognition_Searcher_deconstruct(JNIEnv *env, jobject self) {
    jfieldID field = opaque_field(env, self);
    index_t *index = (index_t *) (intptr_t) (*env)->GetLongField(env, self, field);
    if (!index) return;
    free(index->entries);
    free(index);
    (*env)->SetLongField(env, self, field, 0);
}

JNIEXPORT jobject JNICALL Java_com_sytavio_recognition_Searcher_search(
        JNIEnv *env, jobject self, jbyteArray query) {
    index_t *index = (index_t *) (intptr_t) (*env)->GetLongField(env, self, opaque_field(env, self));
    if (!index) {
        jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (cls) (*env)->ThrowNew(env, cls, "Searcher is closed");
        return NULL;
    }
    size_t len;
    uint8_t *b = copy_bytes(env, query, &len);
    long n = check(b, len);
    if (n < 0) {
        free(b);
        throw_invalid(env, "Query signature is malformed");
        return NULL;
    }
    size_t votes = 0, capacity = 64, query_frames = 0;
    vote_t *vote = malloc(capacity * sizeof(vote_t));
    int32_t *frames = malloc(((size_t) n + 1) * sizeof(int32_t));
    for (long i = 0; i < n; i++) {
        uint32_t hash = read_u32(b + 12 + 8 * i);
        int32_t frame = (int32_t) read_u32(b + 16 + 8 * i);
        frames[i] = frame;
        size_t lo = 0, hi = index->count;
        while (lo < hi) {
            size_t mid = (lo + hi) / 2;
            if (index->entries[mid].hash < hash) lo = mid + 1; else hi = mid;
        }
        for (; lo < index->count && index->entries[lo].hash == hash; lo++) {
            if (votes == capacity) vote = realloc(vote, (capacity *= 2) * sizeof(vote_t));
            vote[votes].ref = index->entries[lo].ref;
            vote[votes].frame = frame;
            vote[votes++].delta = index->entries[lo].frame - frame;
        }
    }
    free(b);
    qsort(frames, (size_t) n, sizeof(int32_t), by_int);
    for (long i = 0; i < n; i++) {
        if (i == 0 || frames[i] != frames[i - 1]) query_frames++;
    }
    free(frames);
    qsort(vote, votes, sizeof(vote_t), by_vote);
    size_t best = 0, best_at = 0;
    for (size_t i = 0, run = 0; i < votes; i++) {
        int same_offset = i > 0 && vote[i].ref == vote[i - 1].ref && vote[i].delta == vote[i - 1].delta;
        if (same_offset && vote[i].frame == vote[i - 1].frame) continue;
        run = same_offset ? run + 1 : 1;
        if (run > best) {
            best = run;
            best_at = i;
        }
    }
    jobject result = NULL;
    if (best >= MIN_VOTES && best >= AGREEING_SHARE * query_frames) {
        jclass cls = (*env)->FindClass(env, "com/sytavio/recognition/Searcher$Result");
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(JFFF)V");
        result = (*env)->NewObject(env, cls, init, (jlong) vote[best_at].ref,
                                   vote[best_at].delta * HOP_SECONDS, 0.0f, 0.0f);
    }
    free(vote);
    return result;
}
