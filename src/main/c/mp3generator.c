/*
 * mp3generator: native side of Mp3Generator.java.
 *
 * Keeps the 45 pad sounds decoded in memory (44100 Hz, 16-bit, interleaved stereo),
 * records every pad press as a play event stamped with the export clock, and at
 * finish mixes the events into a .wav and a 128 kbit/s CBR .mp3 (LAME).
 */
#define _POSIX_C_SOURCE 200809L   /* clock_gettime, strdup */
#include <jni.h>
#include <lame/lame.h>
#include <vorbis/vorbisfile.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RATE 44100
#define NSOUNDS 45
#define BLOCK 4096
#define ASSET_PREFIX "file:///android_asset/"

enum { ORANGE, GREEN, BLUE };

typedef struct { int16_t *pcm; long frames; } Sound;             /* stereo frames */
typedef struct { int id, ch; int64_t start, end; } Event;       /* end < 0: still open */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited, started;
static char *wav_path, *mp3_path, *app_name;
static Sound sounds[NSOUNDS];
static Event *events;
static int nevents, capevents;
static struct timespec t0;

/* ---- state ---- */

static void reset(void)
{
    for (int i = 0; i < NSOUNDS; i++) { free(sounds[i].pcm); sounds[i].pcm = NULL; sounds[i].frames = 0; }
    free(events); events = NULL; nevents = capevents = 0;
    free(wav_path); free(mp3_path); free(app_name);
    wav_path = mp3_path = app_name = NULL;
    inited = started = 0;
}

/* Frames elapsed since mp3GeneratorStart (0 before it). */
static int64_t now_frame(void)
{
    if (!started) return 0;
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    int64_t ns = (int64_t)(t.tv_sec - t0.tv_sec) * 1000000000LL + (t.tv_nsec - t0.tv_nsec);
    return ns < 0 ? 0 : ns * RATE / 1000000000LL;
}

/* Same split as Mp3Generator.playSound: pads 0,5,10 orange; 4,9,14 green; rest blue. */
static int channel_of(int id)
{
    int p = id % 15;
    if (p == 0 || p == 5 || p == 10) return ORANGE;
    if (p == 4 || p == 9 || p == 14) return GREEN;
    return BLUE;
}

static void stop_channel(int ch)
{
    pthread_mutex_lock(&lock);
    if (inited) {
        int64_t now = now_frame();
        for (int i = 0; i < nevents; i++)
            if (events[i].ch == ch && events[i].end < 0) events[i].end = now;
    }
    pthread_mutex_unlock(&lock);
}

static char *jdup(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* ---- decoding ---- */

/* Converts interleaved 16-bit PCM of any rate/channel count into 44100 Hz stereo
 * (channels 0 and 1; mono duplicated), resampling linearly. Result goes into *out. */
static void to_stereo(const int16_t *in, long frames, int ch, long rate, Sound *out)
{
    out->pcm = NULL; out->frames = 0;
    if (!in || frames <= 0 || ch <= 0 || rate <= 0) return;
    long n = (long)((int64_t)frames * RATE / rate);
    if (n <= 0 || !(out->pcm = malloc((size_t)n * 4))) return;
    int r = ch > 1 ? 1 : 0;
    for (long i = 0; i < n; i++) {
        double pos = (double)i * rate / RATE;
        long a = (long)pos, b = a + 1 < frames ? a + 1 : a;
        double f = pos - a;
        out->pcm[2 * i]     = (int16_t)(in[a * ch] + (in[b * ch] - in[a * ch]) * f);
        out->pcm[2 * i + 1] = (int16_t)(in[a * ch + r] + (in[b * ch + r] - in[a * ch + r]) * f);
    }
    out->frames = n;
}

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static uint16_t le16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* RIFF/WAVE: integer PCM 8/16/24/32-bit or 32-bit float. */
static void load_wav(const unsigned char *buf, long size, Sound *out)
{
    int fmt = 0, ch = 0, bits = 0; long rate = 0;
    long p = 12;
    while (p + 8 <= size) {
        uint32_t id = le32(buf + p), len = le32(buf + p + 4);
        const unsigned char *d = buf + p + 8;
        long avail = size - p - 8;
        if (id == 0x20746d66 && len >= 16 && avail >= 16) {                 /* "fmt " */
            fmt = le16(d); ch = le16(d + 2); rate = le32(d + 4); bits = le16(d + 14);
            if (fmt == 0xFFFE && len >= 26 && avail >= 26) fmt = le16(d + 24);   /* extensible */
        } else if (id == 0x61746164) {                                         /* "data" */
            int bps = bits / 8;
            if ((fmt != 1 && fmt != 3) || ch <= 0 || bps < 1 || bps > 4 || (fmt == 3 && bps != 4)) return;
            long n = (len > (uint32_t)avail || len == 0) ? avail : (long)len;  /* tolerate bad sizes */
            long frames = n / (bps * ch);
            int16_t *tmp = malloc((size_t)(frames > 0 ? frames : 1) * ch * 2);
            if (!tmp) return;
            for (long i = 0; i < frames * ch; i++) {
                const unsigned char *s = d + i * bps;
                int32_t v;
                if (fmt == 3) {
                    union { uint32_t u; float f; } x = { le32(s) };
                    float f = x.f * 32767.0f;
                    v = f > 32767 ? 32767 : f < -32768 ? -32768 : (int32_t)f;
                } else if (bps == 1) v = (s[0] - 128) * 256;
                else v = (int16_t)le16(s + bps - 2);                           /* top 16 bits */
                tmp[i] = (int16_t)v;
            }
            to_stereo(tmp, frames, ch, rate, out);
            free(tmp);
            return;
        }
        p += 8 + len + (len & 1);
    }
}

static void load_ogg(const char *path, Sound *out)
{
    OggVorbis_File vf;
    if (ov_fopen(path, &vf) != 0) return;
    vorbis_info *vi = ov_info(&vf, -1);
    int ch = vi ? vi->channels : 0; long rate = vi ? vi->rate : 0;
    size_t cap = 1 << 16, len = 0;                                    /* bytes */
    char *pcm = malloc(cap);
    int bs;
    long got;
    while (pcm) {
        if (cap - len < 8192) {
            char *n = realloc(pcm, cap * 2);
            if (!n) { free(pcm); pcm = NULL; break; }
            pcm = n; cap *= 2;
        }
        got = ov_read(&vf, pcm + len, (int)(cap - len), 0, 2, 1, &bs);
        if (got == OV_HOLE) continue;
        if (got <= 0) break;
        len += (size_t)got;
    }
    ov_clear(&vf);
    if (pcm && ch > 0) to_stereo((int16_t *)pcm, (long)(len / (2 * ch)), ch, rate, out);
    free(pcm);
}

static void load_file(const char *name, Sound *out)
{
    char *path;
    if (!strncmp(name, ASSET_PREFIX, strlen(ASSET_PREFIX))) {
        const char *dir = getenv("ASSETS_DIR");
        if (!dir || !*dir) dir = "src/main/assets";
        const char *rest = name + strlen(ASSET_PREFIX);
        path = malloc(strlen(dir) + strlen(rest) + 2);
        if (!path) return;
        sprintf(path, "%s/%s", dir, rest);
    } else if (!(path = strdup(name))) return;

    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL; long size = 0;
    if (f) {
        if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 12 && fseek(f, 0, SEEK_SET) == 0
            && (buf = malloc(size)) && fread(buf, 1, size, f) == (size_t)size
            && !memcmp(buf, "RIFF", 4) && !memcmp(buf + 8, "WAVE", 4))
            load_wav(buf, size, out);
        else
            load_ogg(path, out);                 /* anything else: try Ogg Vorbis */
        fclose(f);
    }
    free(buf);
    free(path);
}

/* ---- output ---- */

static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

static void wav_header(FILE *f, uint32_t frames)
{
    unsigned char h[44] = "RIFF....WAVEfmt ";
    uint32_t data = frames * 4;
    put32(h + 4, 36 + data);
    put32(h + 16, 16);
    h[20] = 1; h[21] = 0; h[22] = 2; h[23] = 0;       /* PCM, 2 channels */
    put32(h + 24, RATE);
    put32(h + 28, RATE * 4);
    h[32] = 4; h[33] = 0; h[34] = 16; h[35] = 0;      /* block align, bits */
    memcpy(h + 36, "data", 4);
    put32(h + 40, data);
    fwrite(h, 1, 44, f);
}

/* Mixes frames [b0, b0+n) of all events into out (interleaved stereo, clipped). */
static void mix_block(int64_t b0, int n, int64_t total, int32_t *acc, int16_t *out)
{
    memset(acc, 0, sizeof(int32_t) * 2 * n);
    for (int e = 0; e < nevents; e++) {
        Event *ev = &events[e];
        Sound *s = &sounds[ev->id];
        if (!s->frames) continue;
        int64_t end = ev->end < 0 || ev->end > total ? total : ev->end;
        if (ev->ch != ORANGE && ev->start + s->frames < end) end = ev->start + s->frames;  /* one-shot */
        int64_t from = ev->start > b0 ? ev->start : b0, to = end < b0 + n ? end : b0 + n;
        for (int64_t f = from; f < to; f++) {
            long pos = (long)((f - ev->start) % s->frames);                  /* orange loops */
            acc[2 * (f - b0)] += s->pcm[2 * pos];
            acc[2 * (f - b0) + 1] += s->pcm[2 * pos + 1];
        }
    }
    for (int i = 0; i < 2 * n; i++)
        out[i] = acc[i] > 32767 ? 32767 : acc[i] < -32768 ? -32768 : (int16_t)acc[i];
}

static void render(int64_t total)
{
    FILE *wav = fopen(wav_path, "wb");
    FILE *mp3 = fopen(mp3_path, "w+b");        /* read back by lame_mp3_tags_fid */
    lame_global_flags *gf = mp3 ? lame_init() : NULL;
    if (gf) {
        lame_set_in_samplerate(gf, RATE);
        lame_set_out_samplerate(gf, RATE);
        lame_set_num_channels(gf, 2);
        lame_set_VBR(gf, vbr_off);
        lame_set_brate(gf, 128);
        id3tag_init(gf);
        if (app_name) id3tag_set_artist(gf, app_name);
        const char *base = strrchr(mp3_path, '/');
        char *title = strdup(base ? base + 1 : mp3_path);
        if (title) {
            char *dot = strrchr(title, '.');
            if (dot) *dot = 0;
            id3tag_set_title(gf, title);
            free(title);
        }
        if (lame_init_params(gf) < 0) { lame_close(gf); gf = NULL; }
    }
    if (wav) wav_header(wav, (uint32_t)total);

    int32_t *acc = malloc(sizeof(int32_t) * 2 * BLOCK);
    int16_t *pcm = malloc(sizeof(int16_t) * 2 * BLOCK);
    int mp3cap = BLOCK * 5 / 4 + 7200;
    unsigned char *mbuf = malloc(mp3cap);
    if (acc && pcm && mbuf) {
        for (int64_t b0 = 0; b0 < total; b0 += BLOCK) {
            int n = total - b0 < BLOCK ? (int)(total - b0) : BLOCK;
            mix_block(b0, n, total, acc, pcm);
            if (wav) fwrite(pcm, 4, n, wav);   /* assumes little-endian host (ARM64/x86_64) */
            if (gf) {
                int m = lame_encode_buffer_interleaved(gf, pcm, n, mbuf, mp3cap);
                if (m > 0) fwrite(mbuf, 1, m, mp3);
            }
        }
        if (gf) {
            int m = lame_encode_flush(gf, mbuf, mp3cap);
            if (m > 0) fwrite(mbuf, 1, m, mp3);
            lame_mp3_tags_fid(gf, mp3);        /* fill in the LAME/Info header frame */
        }
    }
    if (gf) lame_close(gf);
    free(acc); free(pcm); free(mbuf);
    if (wav) fclose(wav);
    if (mp3) fclose(mp3);
}

/* ---- JNI ---- */

#define JNI(name) JNIEXPORT void JNICALL Java_br_com_dalvelio_hiphopbeatz_Mp3Generator_##name

JNI(mp3GeneratorInit)(JNIEnv *env, jobject obj, jstring wav, jstring mp3, jstring name)
{
    char *w = jdup(env, wav), *m = jdup(env, mp3), *n = jdup(env, name);
    pthread_mutex_lock(&lock);
    reset();
    wav_path = w; mp3_path = m; app_name = n;
    inited = w && m;
    pthread_mutex_unlock(&lock);
}

JNI(mp3GeneratorLoadSound)(JNIEnv *env, jobject obj, jint id, jstring filename)
{
    if (id < 0 || id >= NSOUNDS) return;
    char *name = jdup(env, filename);
    Sound s = { NULL, 0 };
    if (name) load_file(name, &s);               /* decode outside the lock */
    free(name);
    pthread_mutex_lock(&lock);
    if (inited) {
        free(sounds[id].pcm);
        sounds[id] = s;
    } else free(s.pcm);
    pthread_mutex_unlock(&lock);
}

JNI(mp3GeneratorStart)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    if (inited) {
        clock_gettime(CLOCK_MONOTONIC, &t0);
        started = 1;
    }
    pthread_mutex_unlock(&lock);
}

JNI(mp3GeneratorSoundPlay)(JNIEnv *env, jobject obj, jint id)
{
    if (id < 0 || id >= NSOUNDS) return;
    pthread_mutex_lock(&lock);
    if (inited) {
        if (nevents == capevents) {
            int cap = capevents ? capevents * 2 : 256;
            Event *n = realloc(events, sizeof(Event) * cap);
            if (n) { events = n; capevents = cap; }
        }
        if (nevents < capevents)
            events[nevents++] = (Event){ id, channel_of(id), now_frame(), -1 };
    }
    pthread_mutex_unlock(&lock);
}

JNI(mp3GeneratorStopOrange)(JNIEnv *env, jobject obj) { stop_channel(ORANGE); }
JNI(mp3GeneratorStopGreen)(JNIEnv *env, jobject obj) { stop_channel(GREEN); }
JNI(mp3GeneratorStopBlue)(JNIEnv *env, jobject obj) { stop_channel(BLUE); }

JNI(mp3GeneratorFinish)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    if (inited) render(now_frame());
    reset();
    pthread_mutex_unlock(&lock);
}

JNI(mp3GeneratorCancel)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    reset();
    pthread_mutex_unlock(&lock);
}
