/*
 * A plain stand-in for the app's native core (libbwb.so), which is not in this repository. It
 * keeps one status and reports it to the Kotlin Listener at start and after every change, and it
 * reports every call it gets as one INFO line through onLog. It reaches no other device: the
 * devices it lists come from the file named by BWB_PEERS (one "id<TAB>name" a line) and are shown
 * paired and online; viewing, controlling and files sessions with them only change the status,
 * and their files are this machine's roots (files.c), so transfers copy files here. It makes no
 * video, prompts, invites or clipboard offers. What needs a paid plan is refused as unpaid.
 * Listener calls are made on the calling thread.
 */
#include "bwb.h"

#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <dirent.h>

#define VERSION "bwb stand-in core 1.0"
#define PLAN_NOTE "Needs bwb Personal: "
#define KEY_NAME "bwb-device-key"
#define CODE_LIFE_MS (10 * 60 * 1000)
#define KEY_CHANGES 3

/* Enum wire values: the 1-based declaration index of the Kotlin enum. */
enum { LINK_OFFLINE = 1, LINK_CONNECTED, LINK_CONTROLLING, LINK_CONTROLLED };
enum { GRANT_ASK = 1, GRANT_BLOCK, GRANT_ALWAYS };
enum { LEVEL_STANDARD = 1, LEVEL_HIGH, LEVEL_MAXIMUM };
enum { ACCEPT_ANY = 1, ACCEPT_POST_QUANTUM, ACCEPT_GROUP };
enum { ALG_ED25519 = 1, ALG_P256, ALG_P384, ALG_ML_DSA65, ALG_ML_DSA87 };
enum { STORE_FILE = 1, STORE_HARDWARE };
enum { HW_TPM = 1, HW_TEE, HW_STRONG_BOX };
enum { JOB_PAUSE = 1, JOB_RESUME, JOB_CANCEL };
enum { JOB_LISTING = 1, JOB_RUNNING, JOB_WAITING, JOB_PAUSED, JOB_ASKING, JOB_DONE, JOB_FAILED };
enum { CHOICE_OVERWRITE = 1, CHOICE_KEEP_BOTH, CHOICE_SKIP };

static const char *const LEVELS[] = {"?", "STANDARD", "HIGH", "MAXIMUM"};
static const char *const ACCEPTS[] = {"?", "ANY", "POST_QUANTUM", "GROUP"};
static const char *const ALGS[] = {"?", "ED25519", "P256", "P384", "ML_DSA65", "ML_DSA87"};
static const char *const STORES[] = {"?", "FILE", "HARDWARE"};
static const char *const ACTIONS[] = {"?", "PAUSE", "RESUME", "CANCEL"};
static const char *const CHOICES[] = {"?", "OVERWRITE", "KEEP_BOTH", "SKIP"};
static const char *const ANSWERS[] = {"?", "BLOCK", "DECLINE", "ALLOW", "ALWAYS"};
#define NAME_OF(table, v) ((v) > 0 && (size_t)(v) < sizeof table / sizeof *table ? table[v] : "?")

typedef struct {
    char *id, *name;
    int link;          /* Link while online */
    int files;         /* a files session is open */
    int grants[3];     /* control, view, files: GrantView */
    int clipboard;
} Peer;

typedef struct {
    char *src, *dst, *rel;
    int dir, choice;
    uint64_t size, done;
    const char *state;
} Item;

typedef struct {
    uint32_t id;
    char *peer_id, *peer_name, *name, *trouble;
    int up, state, choice; /* choice: one answer for every conflict, 0 until given */
    Item *items;
    int n_items, next;     /* next: the first item not handled yet */
    uint32_t files, files_done, skipped;
    uint64_t bytes, done, rate, started_ms;
} Job;

typedef struct {
    pthread_mutex_t lock;
    char *dir, *name, *id;
    uint64_t listener, hw; /* handles of the Kotlin objects */
    VTableListener lv;     /* their vtables as registered when this core started */
    VTableHwKeys hv;
    Peer *peers;
    int n_peers, viewing, controlling; /* viewing: index into peers, or -1 */
    uint8_t display;
    int internet, nearby, screen_share, file_access, background, controllable;
    char *lan, *meet;
    uint32_t view_w, view_h, screen_w, screen_h;
    uint8_t view_quality;
    float pointer_speed;
    int level, accept, alg, store, hardware; /* hardware: HwKindView, 0 for none */
    uint8_t key_changes_left;
    char *code;
    uint64_t code_expires, started_ms;
    int group_code;
    char *last_error;
    uint32_t error_seq, files_seq, next_job;
    Job *jobs;
    int n_jobs;
    int accounts_open;
    char *account_label, *link_code, *link_url, *link_nonce, *account_note;
} Core;

static void set_str(char **field, char *value)
{
    free(*field);
    *field = value;
}

/* ---- the status ---- */

static void put_peer(Core *c, Out *o, Peer *p)
{
    int online = c->internet;
    put_str(o, p->id);
    put_str(o, p->name);
    put_u32(o, online ? p->link : LINK_OFFLINE);
    put_u8(o, 1);                                   /* wan */
    put_u8(o, 0);                                   /* groupOnly */
    put_opt_str(o, online ? NULL : "internet is off"); /* note */
    put_u8(o, 0);                                   /* session: paired, not a one-off */
    put_u32(o, online);                             /* links */
    if (online) {                                   /* LinkView */
        put_str(o, "Internet");
        put_opt_str(o, NULL);
        put_u32(o, 0);
        put_u64(o, 0);
        put_u64(o, 0);
        put_u8(o, 1);
        put_u64(o, c->started_ms);
        put_u8(o, 1);
        put_u8(o, 0);
        put_u8(o, 1);
        put_opt_str(o, NULL);
        put_str(o, "simulated by the stand-in core");
    }
    put_opt_str(o, NULL);                           /* tried */
    put_u8(o, 1);                                   /* files: it shares its files */
    put_u8(o, 1);                                   /* access: AccessView */
    for (int i = 0; i < 3; i++)
        put_u32(o, p->grants[i]);
    put_u8(o, p->clipboard);
    put_u8(o, 0);                                   /* controls */
    put_u8(o, 0);                                   /* refused */
    put_u8(o, 0);                                   /* phone */
}

static void put_job(Out *o, Job *j)
{
    put_u32(o, j->id);
    put_str(o, j->peer_id);
    put_str(o, j->peer_name);
    put_u8(o, j->up);
    put_str(o, j->name);
    put_u32(o, j->files);
    put_u32(o, j->files_done);
    put_u64(o, j->bytes);
    put_u64(o, j->done);
    put_u64(o, j->rate);
    put_u32(o, j->state);
    put_opt_str(o, j->trouble);
    put_u8(o, j->state == JOB_FAILED);
    put_u32(o, j->skipped);
}

static void write_status(Core *c, Out *o)
{
    if (c->code && now_ms() > c->code_expires) { /* an expired code is gone */
        set_str(&c->code, NULL);
        c->code_expires = 0;
        c->group_code = 0;
    }
    put_str(o, c->id);
    put_str(o, c->name);
    put_u32(o, c->n_peers);
    for (int i = 0; i < c->n_peers; i++)
        put_peer(c, o, &c->peers[i]);
    put_opt_str(o, c->code);
    put_u64(o, c->code_expires);
    put_opt_str(o, c->last_error);
    put_u32(o, c->error_seq);
    put_u8(o, c->internet);
    put_opt_str(o, c->meet);
    put_u8(o, 0);                      /* meetUp: the stand-in reaches no meeting point */
    put_u32(o, 0);                     /* woken */
    put_opt_str(o, NULL);              /* promptId */
    put_opt_str(o, NULL);              /* promptName */
    put_opt_str(o, NULL);              /* request */
    put_u32(o, 0);                     /* acceptedSeq */
    put_opt_str(o, NULL);              /* acceptedName */
    put_u8(o, 0);                      /* acceptedAlways */
    put_opt_str(o, NULL);              /* finding */
    put_u8(o, c->screen_share);
    for (int i = 0; i < 4; i++)        /* view and control prompts: id, name */
        put_opt_str(o, NULL);
    put_u8(o, c->viewing >= 0);        /* viewing: Viewing */
    if (c->viewing >= 0) {
        Peer *p = &c->peers[c->viewing];
        int32_t w = c->view_w ? c->view_w : 1280, h = c->view_h ? c->view_h : 720;
        put_str(o, p->id);
        put_str(o, p->name);
        put_u8(o, 1);                  /* accepted */
        put_u32(o, 0), put_u32(o, 0), put_u32(o, w), put_u32(o, h);
        put_u32(o, 1);                 /* displays: one DisplayView */
        put_u32(o, 0), put_u32(o, 0), put_u32(o, w), put_u32(o, h);
        put_u8(o, c->display);
        put_u8(o, 0);                  /* hostPointer */
        put_u8(o, 0);                  /* phone */
    }
    put_u32(o, 0);                     /* viewedBy */
    put_u32(o, 0);                     /* nearby */
    put_opt_str(o, NULL);              /* nudged */
    put_u32(o, c->n_jobs);
    for (int i = 0; i < c->n_jobs; i++)
        put_job(o, &c->jobs[i]);
    put_u8(o, c->file_access);
    put_opt_str(o, NULL);              /* filesPromptId */
    put_opt_str(o, NULL);              /* filesPromptName */
    put_u32(o, c->files_seq);
    put_u32(o, 0);                     /* serving */
    put_u32(o, 0);                     /* filesBy */
    int sessions = 0;
    for (int i = 0; i < c->n_peers; i++)
        sessions += c->peers[i].files;
    put_u32(o, sessions);              /* fileMode: FileModeView per files session */
    for (int i = 0; i < c->n_peers; i++) {
        if (c->peers[i].files) {
            put_str(o, c->peers[i].id);
            put_str(o, c->peers[i].name);
            put_str(o, "open");
        }
    }
    Job *asking = NULL;
    for (int i = 0; i < c->n_jobs && !asking; i++)
        if (c->jobs[i].state == JOB_ASKING)
            asking = &c->jobs[i];
    put_u8(o, asking != NULL);         /* ask: AskView */
    if (asking) {
        Item *it = &asking->items[asking->next];
        struct stat sb;
        put_u32(o, asking->id);
        put_str(o, it->rel);
        put_u64(o, it->size);
        put_u64(o, stat(it->dst, &sb) == 0 ? (uint64_t)sb.st_size : 0);
    }
    put_u8(o, 0);                      /* clipOffer */
    put_u8(o, 0);                      /* pasteBig */
    put_u32(o, c->level);
    put_u32(o, c->accept);
    put_u32(o, c->alg);
    put_u8(o, c->key_changes_left);
    put_u32(o, c->store);
    put_u8(o, c->hardware != 0);
    if (c->hardware)
        put_u32(o, c->hardware);
    put_u8(o, 0);                      /* group: none without a paid plan */
    put_u8(o, 0);                      /* groupInvite */
    put_u8(o, c->group_code);
    put_u8(o, 0);                      /* groupBroken */
    put_opt_str(o, c->account_label);
    put_u8(o, 0);                      /* accountPlan */
    put_u8(o, 0);                      /* licensed */
    put_u8(o, c->accounts_open);
    put_opt_str(o, c->link_code);
    put_opt_str(o, c->link_url);
    put_opt_str(o, c->link_code ? "bwb-stand-in" : NULL); /* linkGoogleClient */
    put_opt_str(o, c->link_nonce);
    put_opt_str(o, c->account_note);
    put_u8(o, 0);                      /* atPeerLimit */
    put_u8(o, 0);                      /* groupFull */
}

static void check_callback(RustCallStatus *cs)
{
    if (cs->code != 0)
        free(cs->error_buf.data); /* Kotlin's exception text; the call is simply over */
}

static void report(Core *c)
{
    Out o = {0};
    RustCallStatus cs = {0};
    uint8_t out;
    write_status(c, &o);
    c->lv.on_status(c->listener, out_done(&o), &out, &cs);
    check_callback(&cs);
}

static void log_line(Core *c, const char *format, ...) __attribute__((format(printf, 2, 3)));
static void log_line(Core *c, const char *format, ...)
{
    va_list a;
    va_start(a, format);
    char *text = NULL;
    if (vasprintf(&text, format, a) < 0)
        text = NULL;
    va_end(a);
    char *line = fmt("INFO %s", text ? text : "");
    RustCallStatus cs = {0};
    uint8_t out;
    c->lv.on_log(c->listener, raw_str(line), &out, &cs);
    check_callback(&cs);
    free(line);
    free(text);
}

static void fail(Core *c, char *message) /* takes the message */
{
    set_str(&c->last_error, message);
    c->error_seq++;
}

static char *quoted_list(const Strings *s)
{
    Out o = {0};
    put_u8(&o, '[');
    for (int i = 0; i < s->n; i++) {
        char *q = fmt("%s\"%s\"", i ? ", " : "", s->v[i]);
        put_bytes(&o, q, strlen(q));
        free(q);
    }
    put_bytes(&o, "]", 2);
    return (char *)o.data;
}

/* ---- the peers ---- */

static void load_peers(Core *c)
{
    const char *file = getenv("BWB_PEERS");
    FILE *f = file && *file ? fopen(file, "r") : NULL;
    char line[1024];
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        char *tab = strchr(line, '\t');
        if (!tab || tab == line || !tab[1])
            continue;
        *tab = 0;
        c->peers = realloc(c->peers, (c->n_peers + 1) * sizeof(Peer));
        Peer p = {strdup(line), strdup(tab + 1), LINK_CONNECTED, 0, {GRANT_ASK, GRANT_ASK, GRANT_ASK}, 0};
        c->peers[c->n_peers++] = p;
    }
    if (f)
        fclose(f);
}

/* The peer with this id; else "no such device" is set as lastError and NULL returned. */
static Peer *find_peer(Core *c, const char *id)
{
    for (int i = 0; i < c->n_peers; i++)
        if (!strcmp(c->peers[i].id, id))
            return &c->peers[i];
    fail(c, fmt("No device %s.", id));
    return NULL;
}

/* The same, for calls that need the device online. */
static Peer *reach_peer(Core *c, const char *id)
{
    Peer *p = find_peer(c, id);
    if (p && !c->internet) {
        fail(c, fmt("%s is offline: the internet is off.", p->name));
        return NULL;
    }
    return p;
}

static void end_view(Core *c)
{
    c->viewing = -1;
    for (int i = 0; i < c->n_peers; i++)
        if (c->peers[i].link == LINK_CONTROLLING)
            c->peers[i].link = LINK_CONNECTED;
}

/* ---- the settings folder: "key value" lines ---- */

static void save_config(Core *c)
{
    char *path = fmt("%s/bwb-stand-in.conf", c->dir);
    FILE *f = fopen(path, "w");
    if (f) {
        fprintf(f, "id %s\nalg %d\nstore %d\nchanges %d\n", c->id, c->alg, c->store, c->key_changes_left);
        fclose(f);
    }
    free(path);
}

static void load_config(Core *c)
{
    char *path = fmt("%s/bwb-stand-in.conf", c->dir);
    FILE *f = fopen(path, "r");
    char key[32], value[256];
    while (f && fscanf(f, "%31s %255s", key, value) == 2) {
        if (!strcmp(key, "id"))
            set_str(&c->id, strdup(value));
        else if (!strcmp(key, "alg"))
            c->alg = atoi(value);
        else if (!strcmp(key, "store"))
            c->store = atoi(value);
        else if (!strcmp(key, "changes"))
            c->key_changes_left = atoi(value);
    }
    if (f)
        fclose(f);
    free(path);
}

/* ---- the Kotlin HwKeys ---- */

/* HwKindView of the phone's key store, 0 for none: has_hardware says 0 none, 1 TEE, 2 StrongBox. */
static int hw_kind(Core *c)
{
    RustCallStatus cs = {0};
    uint8_t level = 0;
    c->hv.has_hardware(c->hw, &level, &cs);
    check_callback(&cs);
    return cs.code ? 0 : level == 1 ? HW_TEE : level == 2 ? HW_STRONG_BOX : 0;
}

/* The length of the key bytes that generate (or else public_point) gives, or -1 if it failed. */
static int hw_key(Core *c, int generate)
{
    RustCallStatus cs = {0};
    RustBuffer out = {0};
    (generate ? c->hv.generate : c->hv.public_point)(c->hw, raw_str(KEY_NAME), &out, &cs);
    check_callback(&cs);
    if (cs.code)
        return -1;
    In in = in_open(out);
    int n = get_i32(&in);
    in_close(&in);
    return n;
}

static void hw_delete(const VTableHwKeys *v, uint64_t hw)
{
    RustCallStatus cs = {0};
    uint8_t out;
    v->delete_key(hw, raw_str(KEY_NAME), &out, &cs);
    check_callback(&cs);
}

/* ---- start, the object's life, and the top-level functions ---- */

#define LOCKED(handle)                           \
    Core *c = (Core *)(uintptr_t)(handle);       \
    pthread_mutex_lock(&c->lock)
#define UNLOCK() pthread_mutex_unlock(&c->lock)

static char *new_code(int digits)
{
    uint8_t r[16];
    char *s = malloc(digits + 1);
    random_bytes(r, digits);
    for (int i = 0; i < digits; i++)
        s[i] = '0' + r[i] % 10;
    s[digits] = 0;
    return s;
}

static char *new_hex(int bytes)
{
    uint8_t r[32];
    char *s = malloc(bytes * 2 + 1);
    random_bytes(r, bytes);
    for (int i = 0; i < bytes; i++)
        sprintf(s + i * 2, "%02x", r[i]);
    return s;
}

uint64_t uniffi_bwb_fn_constructor_bwb_start(RustBuffer config_dir, RustBuffer name, uint64_t listener,
                                             uint64_t hw_keys, RustCallStatus *st)
{
    Core *c = calloc(1, sizeof(Core));
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&c->lock, &attr);
    c->dir = take_str(config_dir);
    c->name = take_str(name);
    c->listener = listener;
    c->hw = hw_keys;
    c->lv = listener_vtable;
    c->hv = hwkeys_vtable;
    c->viewing = -1;
    c->internet = 1;
    c->level = LEVEL_STANDARD;
    c->accept = ACCEPT_ANY;
    c->alg = ALG_ED25519;
    c->store = STORE_FILE;
    c->key_changes_left = KEY_CHANGES;
    c->started_ms = now_ms();
    c->next_job = 1;
    log_line(c, "start(\"%s\", \"%s\")", c->dir, c->name);

    mkdir(c->dir, 0700);
    load_config(c);
    char *error = NULL;
    int kind = BWB_ERR_START;
    if (!c->id) {
        c->id = new_hex(4);
        save_config(c);
        char *path = fmt("%s/bwb-stand-in.conf", c->dir);
        if (access(path, R_OK) != 0)
            error = fmt("Can't keep settings in %s: %s", c->dir, strerror(errno));
        free(path);
    } else if (c->store == STORE_HARDWARE && hw_key(c, 0) <= 0) {
        kind = BWB_ERR_HARDWARE_KEY_GONE;
        error = fmt("The hardware key of this device is gone.");
    }
    if (error) {
        set_error(st, kind, error);
        free(error);
        c->lv.uniffi_free(listener);
        c->hv.uniffi_free(hw_keys);
        free(c->dir), free(c->name), free(c->id);
        pthread_mutex_destroy(&c->lock);
        free(c);
        return 0;
    }
    c->hardware = hw_kind(c);
    load_peers(c);
    report(c);
    return (uint64_t)(uintptr_t)c;
}

/* Kotlin counts its own calls and frees the core once they are over: every clone is the same handle. */
uint64_t uniffi_bwb_fn_clone_bwb(uint64_t handle, RustCallStatus *st) { return handle; }

static void free_job(Job *j)
{
    for (int i = 0; i < j->n_items; i++)
        free(j->items[i].src), free(j->items[i].dst), free(j->items[i].rel);
    free(j->items), free(j->peer_id), free(j->peer_name), free(j->name), free(j->trouble);
}

void uniffi_bwb_fn_free_bwb(uint64_t handle, RustCallStatus *st)
{
    Core *c = (Core *)(uintptr_t)handle;
    c->lv.uniffi_free(c->listener);
    c->hv.uniffi_free(c->hw);
    for (int i = 0; i < c->n_peers; i++)
        free(c->peers[i].id), free(c->peers[i].name);
    for (int i = 0; i < c->n_jobs; i++)
        free_job(&c->jobs[i]);
    free(c->peers), free(c->jobs), free(c->dir), free(c->name), free(c->id), free(c->lan), free(c->meet);
    free(c->code), free(c->last_error), free(c->account_label), free(c->link_code), free(c->link_url);
    free(c->link_nonce), free(c->account_note);
    pthread_mutex_destroy(&c->lock);
    free(c);
}

RustBuffer uniffi_bwb_fn_func_version(RustCallStatus *st) { return raw_str(VERSION); }

int8_t uniffi_bwb_fn_func_is_plan_note(RustBuffer text, RustCallStatus *st)
{
    char *s = take_str(text);
    int8_t yes = !strncmp(s, PLAN_NOTE, strlen(PLAN_NOTE));
    free(s);
    return yes;
}

/* Forgets this device's id (and its hardware key): the next start makes a new one. */
RustBuffer uniffi_bwb_fn_func_start_over(RustBuffer config_dir, uint64_t hw_keys, RustCallStatus *st)
{
    Core old = {.dir = take_str(config_dir)};
    load_config(&old);
    char *path = fmt("%s/bwb-stand-in.conf", old.dir);
    char *error = NULL;
    if (old.store == STORE_HARDWARE)
        hw_delete(&hwkeys_vtable, hw_keys);
    if (unlink(path) != 0 && errno != ENOENT)
        error = fmt("Can't forget this device's id: %s", strerror(errno));
    hwkeys_vtable.uniffi_free(hw_keys);
    RustBuffer r = opt_str_buf(error);
    free(error), free(path), free(old.dir), free(old.id);
    return r;
}

/* ---- settings ---- */

#define FLAG_SETTER(method, field)                                                  \
    void uniffi_bwb_fn_method_bwb_##method(uint64_t ptr, int8_t enabled, RustCallStatus *st) \
    {                                                                               \
        LOCKED(ptr);                                                                \
        log_line(c, #method "(%s)", enabled ? "true" : "false");                    \
        c->field = enabled != 0;                                                    \
        report(c);                                                                  \
        UNLOCK();                                                                   \
    }
FLAG_SETTER(set_internet, internet)
FLAG_SETTER(set_nearby, nearby)
FLAG_SETTER(set_screen_share, screen_share)
FLAG_SETTER(set_file_access, file_access)
FLAG_SETTER(set_background, background)
FLAG_SETTER(set_controllable, controllable)

void uniffi_bwb_fn_method_bwb_set_lan(uint64_t ptr, RustBuffer name, RustCallStatus *st)
{
    LOCKED(ptr);
    set_str(&c->lan, take_opt_str(name));
    log_line(c, "set_lan(%s%s%s)", c->lan ? "\"" : "", c->lan ? c->lan : "null", c->lan ? "\"" : "");
    UNLOCK();
}

/* host, host:port or [v6]:port */
static int meet_address_ok(const char *s)
{
    const char *end = s;
    if (*s == '[') {
        end = strchr(s, ']');
        if (!end || end == s + 1)
            return 0;
        end++;
    } else {
        while (*end && *end != ':') {
            if (!(('a' <= (*end | 32) && (*end | 32) <= 'z') || ('0' <= *end && *end <= '9') || *end == '-' || *end == '.'))
                return 0;
            end++;
        }
        if (end == s)
            return 0;
    }
    if (!*end)
        return 1;
    if (*end != ':' || !end[1])
        return 0;
    char *rest;
    long port = strtol(end + 1, &rest, 10);
    return !*rest && port > 0 && port < 65536;
}

RustBuffer uniffi_bwb_fn_method_bwb_set_meet(uint64_t ptr, RustBuffer meet, RustCallStatus *st)
{
    LOCKED(ptr);
    char *m = take_opt_str(meet), *error = NULL;
    log_line(c, "set_meet(%s%s%s)", m ? "\"" : "", m ? m : "null", m ? "\"" : "");
    if (m && !*m)
        set_str(&m, NULL);
    if (m && !meet_address_ok(m)) {
        error = fmt("%s is not a meeting point address: give host or host:port.", m);
        free(m);
    } else {
        set_str(&c->meet, m);
        report(c);
    }
    RustBuffer r = opt_str_buf(error);
    free(error);
    UNLOCK();
    return r;
}

RustBuffer uniffi_bwb_fn_method_bwb_set_security(uint64_t ptr, RustBuffer level, RustBuffer accept, RustCallStatus *st)
{
    LOCKED(ptr);
    int l = take_enum(level), a = take_enum(accept);
    char *error = NULL;
    log_line(c, "set_security(%s, %s)", NAME_OF(LEVELS, l), NAME_OF(ACCEPTS, a));
    if (l < LEVEL_STANDARD || l > LEVEL_MAXIMUM || a < ACCEPT_ANY || a > ACCEPT_GROUP)
        error = fmt("Unknown security setting.");
    else if (l == LEVEL_MAXIMUM || a == ACCEPT_GROUP) /* both rest on a device group */
        error = fmt("This needs a device group, and this device is in none.");
    else {
        c->level = l;
        c->accept = a;
        report(c);
    }
    RustBuffer r = opt_str_buf(error);
    free(error);
    UNLOCK();
    return r;
}

void uniffi_bwb_fn_method_bwb_set_view_max(uint64_t ptr, uint32_t width, uint32_t height, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "set_view_max(%u, %u)", width, height);
    c->view_w = width;
    c->view_h = height;
    if (c->viewing >= 0)
        report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_set_view_quality(uint64_t ptr, uint8_t quality, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "set_view_quality(%u)", quality);
    c->view_quality = quality;
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_set_pointer_speed(uint64_t ptr, float factor, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "set_pointer_speed(%g)", factor);
    c->pointer_speed = factor;
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_set_screen(uint64_t ptr, uint32_t width, uint32_t height, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "set_screen(%u, %u)", width, height);
    c->screen_w = width;
    c->screen_h = height;
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_set_display_size(uint64_t ptr, uint32_t width, uint32_t height, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "set_display_size(%u, %u)", width, height);
    c->screen_w = width;
    c->screen_h = height;
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_change_key(uint64_t ptr, RustBuffer alg, RustBuffer store, RustCallStatus *st)
{
    LOCKED(ptr);
    int a = take_enum(alg), s = take_enum(store);
    log_line(c, "change_key(%s, %s)", NAME_OF(ALGS, a), NAME_OF(STORES, s));
    if (a < ALG_ED25519 || a > ALG_ML_DSA87 || s < STORE_FILE || s > STORE_HARDWARE)
        fail(c, fmt("Unknown key type or store."));
    else if (c->key_changes_left == 0)
        fail(c, fmt("This device's key can't be changed again."));
    else if (s == STORE_HARDWARE && a != ALG_P256)
        fail(c, fmt("Hardware key stores hold P-256 keys only."));
    else if (s == STORE_HARDWARE && !(c->hardware = hw_kind(c)))
        fail(c, fmt("This phone has no hardware key store."));
    else if (s == STORE_HARDWARE && (hw_key(c, 1) <= 0 || hw_key(c, 0) <= 0))
        fail(c, fmt("The hardware key store made no key."));
    else {
        if (s == STORE_FILE && c->store == STORE_HARDWARE)
            hw_delete(&c->hv, c->hw);
        c->alg = a;
        c->store = s;
        c->key_changes_left--;
        save_config(c);
    }
    report(c);
    UNLOCK();
}

/* ---- pairing and codes ---- */

static RustBuffer show_code(Core *c, int group)
{
    set_str(&c->code, new_code(6));
    c->code_expires = now_ms() + CODE_LIFE_MS;
    c->group_code = group;
    report(c);
    return raw_str(c->code);
}

RustBuffer uniffi_bwb_fn_method_bwb_start_pairing(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "start_pairing()");
    RustBuffer r = show_code(c, 0);
    UNLOCK();
    return r;
}

RustBuffer uniffi_bwb_fn_method_bwb_group_code(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "group_code()");
    RustBuffer r = show_code(c, 1);
    UNLOCK();
    return r;
}

void uniffi_bwb_fn_method_bwb_cancel_pairing(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "cancel_pairing()");
    set_str(&c->code, NULL);
    c->code_expires = 0;
    c->group_code = 0;
    report(c);
    UNLOCK();
}

/* ---- calls naming a device ---- */

void uniffi_bwb_fn_method_bwb_view(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "view(\"%s\")", id);
    Peer *p = reach_peer(c, id);
    if (p) {
        end_view(c);
        c->viewing = p - c->peers;
        c->display = 0;
    }
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_take_control(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "take_control(\"%s\")", id);
    Peer *p = reach_peer(c, id);
    if (p) {
        end_view(c);
        c->viewing = p - c->peers;
        c->display = 0;
        p->link = LINK_CONTROLLING;
    }
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_stop_view(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "stop_view()");
    end_view(c);
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_release(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "release()");
    end_view(c);
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_end_session(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "end_session(\"%s\")", id);
    Peer *p = find_peer(c, id);
    if (p) {
        if (c->viewing == p - c->peers)
            end_view(c);
        p->link = LINK_CONNECTED;
        p->files = 0;
    }
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_take_back(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "take_back(\"%s\")", id);
    Peer *p = find_peer(c, id);
    if (p && p->link == LINK_CONTROLLED)
        p->link = LINK_CONNECTED;
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_forget(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "forget(\"%s\")", id);
    Peer *p = find_peer(c, id);
    if (p) {
        int i = p - c->peers;
        if (c->viewing == i)
            end_view(c);
        else if (c->viewing > i)
            c->viewing--;
        free(p->id), free(p->name);
        memmove(p, p + 1, (c->n_peers - i - 1) * sizeof(Peer));
        c->n_peers--;
    }
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_set_access(uint64_t ptr, RustBuffer peer, RustBuffer access, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    In in = in_open(access); /* AccessView: control, view, files, clipboard */
    int g[3];
    for (int i = 0; i < 3; i++)
        g[i] = get_i32(&in);
    int clipboard = get_u8(&in);
    in_close(&in);
    log_line(c, "set_access(\"%s\", control=%d, view=%d, files=%d, clipboard=%d)", id, g[0], g[1], g[2], clipboard);
    Peer *p = find_peer(c, id);
    if (p) {
        memcpy(p->grants, g, sizeof g);
        p->clipboard = clipboard;
    }
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_nudge(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "nudge(\"%s\")", id);
    if (!reach_peer(c, id))
        report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_connect_now(uint64_t ptr, RustBuffer address, RustCallStatus *st)
{
    LOCKED(ptr);
    char *a = take_str(address);
    log_line(c, "connect_now(\"%s\")", a);
    if (!reach_peer(c, a))
        report(c);
    free(a);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_stop_share(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_opt_str(peer);
    log_line(c, "stop_share(%s%s%s)", id ? "\"" : "", id ? id : "null", id ? "\"" : "");
    if (id && !find_peer(c, id)) /* nobody views this phone here: nothing else to stop */
        report(c);
    free(id);
    UNLOCK();
}

/* ---- files sessions: the simulated device's files are this machine's roots ---- */

static void files_session(Core *c, const char *call, RustBuffer peer, int open)
{
    char *id = take_str(peer);
    log_line(c, "%s(\"%s\")", call, id);
    Peer *p = open ? reach_peer(c, id) : find_peer(c, id);
    if (p) {
        p->files = open;
        c->files_seq++;
    }
    report(c);
    free(id);
}

void uniffi_bwb_fn_method_bwb_files_open(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    files_session(c, "files_open", peer, 1);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_files_close(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    files_session(c, "files_close", peer, 0);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_end_files(uint64_t ptr, RustBuffer session, RustCallStatus *st)
{
    LOCKED(ptr);
    files_session(c, "end_files", session, 0);
    UNLOCK();
}

/*
 * The folder that root + path name on a device with an open files session, or NULL with the
 * reason in *error.
 */
static char *session_path(Core *c, const char *id, const char *root, const Strings *path, char **error)
{
    Peer *p = NULL;
    for (int i = 0; i < c->n_peers; i++)
        if (!strcmp(c->peers[i].id, id))
            p = &c->peers[i];
    char *dir = NULL;
    if (!p)
        *error = fmt("No device %s.", id);
    else if (!p->files || !c->internet)
        *error = fmt("No files session with %s.", p->name);
    else if (!is_root(root))
        *error = fmt("%s is not a folder that %s shares.", root, p->name);
    else if (!(dir = join_path(root, path)))
        *error = fmt("Not a path in %s.", root);
    return dir;
}

void uniffi_bwb_fn_method_bwb_fs_roots(uint64_t ptr, RustBuffer session, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(session);
    log_line(c, "fs_roots(\"%s\")", id);
    Peer *p = reach_peer(c, id);
    if (p && !p->files)
        fail(c, fmt("No files session with %s.", p->name));
    c->files_seq++;
    report(c);
    free(id);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_fs_list(uint64_t ptr, RustBuffer session, RustBuffer root, RustBuffer path, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(session), *r = take_str(root), *error = NULL;
    Strings parts = take_strings(path);
    char *list = quoted_list(&parts);
    log_line(c, "fs_list(\"%s\", \"%s\", %s)", id, r, list);
    char *dir = session_path(c, id, r, &parts, &error);
    if (error)
        fail(c, error);
    c->files_seq++;
    report(c);
    free(dir), free(list), free(id), free(r);
    strings_free(&parts);
    UNLOCK();
}

RustBuffer uniffi_bwb_fn_method_bwb_remote_roots(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "remote_roots(\"%s\")", id);
    Out o = {0};
    if (reach_peer(c, id)) {
        RustCallStatus ignored = {0};
        RustBuffer roots = uniffi_bwb_fn_func_local_roots(&ignored);
        put_bytes(&o, roots.data, roots.len);
        free(roots.data);
    } else {
        put_u32(&o, 0);
        report(c);
    }
    free(id);
    UNLOCK();
    return out_done(&o);
}

/* Listing and its error are asked for together, so they share this. */
static int remote_listing(Core *c, const char *call, RustBuffer peer, RustBuffer root, RustBuffer path, Out *o,
                          char **error)
{
    char *id = take_str(peer), *r = take_str(root);
    Strings parts = take_strings(path);
    char *list = quoted_list(&parts);
    log_line(c, "%s(\"%s\", \"%s\", %s)", call, id, r, list);
    char *dir = session_path(c, id, r, &parts, error);
    int ok = dir && write_listing(o, dir, error) == 0;
    free(dir), free(list), free(id), free(r);
    strings_free(&parts);
    return ok;
}

RustBuffer uniffi_bwb_fn_method_bwb_listing(uint64_t ptr, RustBuffer peer, RustBuffer root, RustBuffer path, RustCallStatus *st)
{
    LOCKED(ptr);
    Out entries = {0}, o = {0};
    char *error = NULL;
    int ok = remote_listing(c, "listing", peer, root, path, &entries, &error);
    put_u8(&o, ok);
    if (ok)
        put_bytes(&o, entries.data, entries.len);
    free(entries.data), free(error);
    UNLOCK();
    return out_done(&o);
}

RustBuffer uniffi_bwb_fn_method_bwb_listing_error(uint64_t ptr, RustBuffer peer, RustBuffer root, RustBuffer path,
                                                  RustCallStatus *st)
{
    LOCKED(ptr);
    Out entries = {0};
    char *error = NULL;
    remote_listing(c, "listing_error", peer, root, path, &entries, &error);
    RustBuffer r = opt_str_buf(error);
    free(entries.data), free(error);
    UNLOCK();
    return r;
}

void uniffi_bwb_fn_method_bwb_mkdir(uint64_t ptr, RustBuffer peer, RustBuffer root, RustBuffer path, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer), *r = take_str(root), *error = NULL;
    Strings parts = take_strings(path);
    char *list = quoted_list(&parts);
    log_line(c, "mkdir(\"%s\", \"%s\", %s)", id, r, list);
    char *last = parts.n ? parts.v[--parts.n] : strdup(""); /* the new folder's name */
    char *parent = session_path(c, id, r, &parts, &error);
    if (parent)
        error = make_dir(parent, last);
    if (error)
        fail(c, error);
    c->files_seq++;
    report(c);
    free(parent), free(last), free(list), free(id), free(r);
    strings_free(&parts);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_rename(uint64_t ptr, RustBuffer peer, RustBuffer root, RustBuffer path, RustBuffer to,
                                     RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer), *r = take_str(root), *name = take_str(to), *error = NULL;
    Strings parts = take_strings(path);
    char *list = quoted_list(&parts);
    log_line(c, "rename(\"%s\", \"%s\", %s, \"%s\")", id, r, list, name);
    char *full = session_path(c, id, r, &parts, &error);
    if (full && parts.n == 0)
        set_str(&error, fmt("A shared folder can't be renamed."));
    else if (full)
        error = rename_entry(full, name);
    if (error)
        fail(c, error);
    c->files_seq++;
    report(c);
    free(full), free(name), free(list), free(id), free(r);
    strings_free(&parts);
    UNLOCK();
}

/* ---- transfers: a job copies its items here, in the call, stopping to ask on a name taken ---- */

static void add_item(Job *j, const char *src, const char *dst, const char *rel)
{
    struct stat sb;
    int ok = stat(src, &sb) == 0;
    j->items = realloc(j->items, (j->n_items + 1) * sizeof(Item));
    Item it = {strdup(src), strdup(dst), strdup(rel), ok && S_ISDIR(sb.st_mode), 0,
               ok && !S_ISDIR(sb.st_mode) ? (uint64_t)sb.st_size : 0, 0, "waiting"};
    j->items[j->n_items++] = it;
    if (!it.dir) {
        j->files++;
        j->bytes += it.size;
        return;
    }
    DIR *d = opendir(src);
    struct dirent *de;
    while (d && (de = readdir(d))) {
        if (!strcmp(de->d_name, ".") || !strcmp(de->d_name, ".."))
            continue;
        char *s = fmt("%s/%s", src, de->d_name), *t = fmt("%s/%s", dst, de->d_name), *r = fmt("%s/%s", rel, de->d_name);
        add_item(j, s, t, r);
        free(s), free(t), free(r);
    }
    if (d)
        closedir(d);
}

/* "name (2).ext" for the first such name that is free. */
static char *free_name(const char *path)
{
    const char *slash = strrchr(path, '/'), *dot = strrchr(path, '.');
    if (!dot || dot < (slash ? slash : path) + 2)
        dot = path + strlen(path);
    for (int n = 2;; n++) {
        char *candidate = fmt("%.*s (%d)%s", (int)(dot - path), path, n, dot);
        struct stat sb;
        if (lstat(candidate, &sb) != 0)
            return candidate;
        free(candidate);
    }
}

static void run_job(Job *j)
{
    uint64_t started = now_ms();
    j->state = JOB_RUNNING;
    set_str(&j->trouble, NULL);
    for (; j->next < j->n_items; j->next++) {
        Item *it = &j->items[j->next];
        struct stat sb;
        if (it->dir) {
            if (mkdir(it->dst, 0777) != 0 && !(errno == EEXIST && stat(it->dst, &sb) == 0 && S_ISDIR(sb.st_mode))) {
                set_str(&j->trouble, fmt("Can't make %s: %s", it->rel, strerror(errno)));
                break;
            }
            it->state = "done";
            continue;
        }
        if (lstat(it->dst, &sb) == 0) {
            int choice = it->choice ? it->choice : j->choice;
            if (!choice) {
                j->state = JOB_ASKING;
                it->state = "asking";
                return;
            }
            if (choice == CHOICE_SKIP) {
                it->state = "skipped";
                j->skipped++;
                continue;
            }
            if (choice == CHOICE_KEEP_BOTH)
                set_str(&it->dst, free_name(it->dst));
        }
        char *error = copy_file(it->src, it->dst);
        if (error) {
            it->state = "failed";
            set_str(&j->trouble, error);
            break;
        }
        it->state = "done";
        it->done = it->size;
        j->done += it->size;
        j->files_done++;
    }
    uint64_t took = now_ms() - started;
    j->rate = took ? j->done * 1000 / took : j->done;
    j->state = j->trouble ? JOB_FAILED : JOB_DONE;
}

static void start_job(Core *c, Peer *p, int up, char **src, char **dst, int n)
{
    c->jobs = realloc(c->jobs, (c->n_jobs + 1) * sizeof(Job));
    Job *j = &c->jobs[c->n_jobs++];
    memset(j, 0, sizeof *j);
    j->id = c->next_job++;
    j->peer_id = strdup(p->id);
    j->peer_name = strdup(p->name);
    j->up = up;
    j->state = JOB_LISTING;
    j->started_ms = now_ms();
    const char *first = n ? strrchr(src[0], '/') ? strrchr(src[0], '/') + 1 : src[0] : "";
    j->name = n > 1 ? fmt("%s and %d more", first, n - 1) : strdup(first);
    for (int i = 0; i < n; i++) {
        const char *base = strrchr(src[i], '/') ? strrchr(src[i], '/') + 1 : src[i];
        add_item(j, src[i], dst[i], base);
    }
    report(c);
    run_job(j);
}

void uniffi_bwb_fn_method_bwb_upload(uint64_t ptr, RustBuffer peer, RustBuffer paths, RustBuffer root, RustBuffer dest,
                                     RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer), *r = take_str(root);
    Strings files = take_strings(paths), to = take_strings(dest);
    char *l1 = quoted_list(&files), *l2 = quoted_list(&to);
    log_line(c, "upload(\"%s\", %s, \"%s\", %s)", id, l1, r, l2);
    Peer *p = reach_peer(c, id);
    char *dir = p && is_root(r) ? join_path(r, &to) : NULL;
    if (p && !is_root(r))
        fail(c, fmt("%s is not a folder that %s shares.", r, p->name));
    else if (p && !dir)
        fail(c, fmt("Not a path in %s.", r));
    if (dir) {
        char **dst = calloc(files.n + 1, sizeof(char *));
        for (int i = 0; i < files.n; i++) {
            const char *base = strrchr(files.v[i], '/') ? strrchr(files.v[i], '/') + 1 : files.v[i];
            dst[i] = fmt("%s/%s", dir, base);
        }
        start_job(c, p, 1, files.v, dst, files.n);
        for (int i = 0; i < files.n; i++)
            free(dst[i]);
        free(dst);
    }
    report(c);
    free(dir), free(l1), free(l2), free(id), free(r);
    strings_free(&files);
    strings_free(&to);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_download(uint64_t ptr, RustBuffer peer, RustBuffer root, RustBuffer selections,
                                       RustBuffer dest, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer), *r = take_str(root), *to = take_str(dest);
    In in = in_open(selections); /* Vec<Vec<String>> */
    int n = get_i32(&in);
    if (n < 0 || (size_t)n > in.b.len)
        n = 0;
    Strings *sel = calloc(n + 1, sizeof(Strings));
    for (int i = 0; i < n; i++)
        sel[i] = get_strings(&in);
    in_close(&in);
    Out lists = {0};
    for (int i = 0; i < n; i++) {
        char *one = quoted_list(&sel[i]);
        put_bytes(&lists, i ? ", " : "", i ? 2 : 0);
        put_bytes(&lists, one, strlen(one));
        free(one);
    }
    put_u8(&lists, 0);
    log_line(c, "download(\"%s\", \"%s\", [%s], \"%s\")", id, r, lists.data ? (char *)lists.data : "", to);
    free(lists.data);
    Peer *p = reach_peer(c, id);
    char **src = calloc(n + 1, sizeof(char *)), **dst = calloc(n + 1, sizeof(char *));
    int ok = p != NULL;
    if (p && !is_root(r)) {
        fail(c, fmt("%s is not a folder that %s shares.", r, p->name));
        ok = 0;
    }
    for (int i = 0; ok && i < n; i++) {
        src[i] = sel[i].n ? join_path(r, &sel[i]) : NULL;
        if (!src[i]) {
            fail(c, fmt("Not a path in %s.", r));
            ok = 0;
        } else
            dst[i] = fmt("%s/%s", to, sel[i].v[sel[i].n - 1]);
    }
    if (ok)
        start_job(c, p, 0, src, dst, n);
    report(c);
    for (int i = 0; i < n; i++)
        free(src[i]), free(dst[i]), strings_free(&sel[i]);
    free(src), free(dst), free(sel), free(id), free(r), free(to);
    UNLOCK();
}

static Job *find_job(Core *c, uint32_t id)
{
    for (int i = 0; i < c->n_jobs; i++)
        if (c->jobs[i].id == id)
            return &c->jobs[i];
    fail(c, fmt("No transfer %u.", id));
    return NULL;
}

static void act_on_job(Core *c, Job *j, int action)
{
    if (action == JOB_PAUSE && (j->state == JOB_ASKING || j->state == JOB_WAITING || j->state == JOB_RUNNING))
        j->state = JOB_PAUSED;
    else if (action == JOB_RESUME && (j->state == JOB_PAUSED || j->state == JOB_FAILED))
        run_job(j);
    else if (action == JOB_CANCEL) {
        int i = j - c->jobs;
        free_job(j);
        memmove(j, j + 1, (c->n_jobs - i - 1) * sizeof(Job));
        c->n_jobs--;
    }
}

void uniffi_bwb_fn_method_bwb_job(uint64_t ptr, uint32_t id, RustBuffer action, RustCallStatus *st)
{
    LOCKED(ptr);
    int a = take_enum(action);
    log_line(c, "job(%u, %s)", id, NAME_OF(ACTIONS, a));
    Job *j = find_job(c, id);
    if (j)
        act_on_job(c, j, a);
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_all_jobs(uint64_t ptr, RustBuffer action, RustCallStatus *st)
{
    LOCKED(ptr);
    int a = take_enum(action);
    log_line(c, "all_jobs(%s)", NAME_OF(ACTIONS, a));
    for (int i = c->n_jobs - 1; i >= 0; i--)
        act_on_job(c, &c->jobs[i], a);
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_resolve(uint64_t ptr, uint32_t id, RustBuffer choice, int8_t apply_to_all, RustCallStatus *st)
{
    LOCKED(ptr);
    int ch = take_enum(choice);
    log_line(c, "resolve(%u, %s, %s)", id, NAME_OF(CHOICES, ch), apply_to_all ? "true" : "false");
    Job *j = find_job(c, id);
    if (j && j->state == JOB_ASKING && ch >= CHOICE_OVERWRITE && ch <= CHOICE_SKIP) {
        j->items[j->next].choice = ch;
        if (apply_to_all)
            j->choice = ch;
        run_job(j);
    }
    report(c);
    UNLOCK();
}

RustBuffer uniffi_bwb_fn_method_bwb_job_items(uint64_t ptr, uint32_t id, uint32_t offset, uint32_t limit, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "job_items(%u, %u, %u)", id, offset, limit);
    Job *j = NULL;
    for (int i = 0; i < c->n_jobs; i++)
        if (c->jobs[i].id == id)
            j = &c->jobs[i];
    Out o = {0};
    uint32_t n = 0;
    if (j && offset < (uint32_t)j->n_items)
        n = j->n_items - offset < limit ? j->n_items - offset : limit;
    put_u32(&o, n);
    for (uint32_t i = 0; i < n; i++) { /* ItemView: rel, dir, size, done, state */
        Item *it = &j->items[offset + i];
        put_str(&o, it->rel);
        put_u8(&o, it->dir);
        put_u64(&o, it->size);
        put_u64(&o, it->done);
        put_str(&o, it->state);
    }
    UNLOCK();
    return out_done(&o);
}

void uniffi_bwb_fn_method_bwb_cancel_serve(uint64_t ptr, uint32_t id, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "cancel_serve(%u)", id); /* no device takes files from this one here */
    UNLOCK();
}

/* ---- groups and the account: a paid plan is needed, and this copy has none ---- */

static void plan_refusal(Core *c, const char *call)
{
    log_line(c, "%s()", call);
    fail(c, fmt(PLAN_NOTE "a device group comes with a paid plan, and this account has none."));
    report(c);
}

void uniffi_bwb_fn_method_bwb_create_group(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    plan_refusal(c, "create_group");
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_group_invite(uint64_t ptr, RustBuffer account_id, RustCallStatus *st)
{
    LOCKED(ptr);
    free(take_str(account_id));
    plan_refusal(c, "group_invite");
    UNLOCK();
}

static void no_group(Core *c, const char *call, const char *arg)
{
    log_line(c, "%s(%s)", call, arg);
    fail(c, fmt("This device is in no group."));
    report(c);
}

void uniffi_bwb_fn_method_bwb_group_revoke(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer), *arg = fmt("\"%s\"", id);
    no_group(c, "group_revoke", arg);
    free(id), free(arg);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_leave_group(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    no_group(c, "leave_group", "");
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_group_file_aside(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    no_group(c, "group_file_aside", "");
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_group(uint64_t ptr, int8_t accept, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "answer_group(%s)", accept ? "true" : "false"); /* no invite comes here */
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_cancel_invite(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "cancel_invite()");
    UNLOCK();
}

RustBuffer uniffi_bwb_fn_method_bwb_devices_url(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "devices_url()");
    UNLOCK();
    return raw_str("http://localhost/bwb/devices");
}

RustBuffer uniffi_bwb_fn_method_bwb_pricing_url(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "pricing_url()");
    UNLOCK();
    return raw_str("http://localhost/bwb/pricing");
}

void uniffi_bwb_fn_method_bwb_sign_in(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "sign_in()");
    c->accounts_open = 1;
    set_str(&c->link_code, new_code(8));
    set_str(&c->link_url, fmt("http://localhost/bwb/link?code=%s", c->link_code));
    set_str(&c->link_nonce, new_hex(16));
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_sign_in_google(uint64_t ptr, RustBuffer token, RustCallStatus *st)
{
    LOCKED(ptr);
    char *t = take_str(token);
    log_line(c, "sign_in_google(%zu bytes)", strlen(t));
    if (!*t)
        fail(c, fmt("Google gave no sign-in token."));
    else {
        set_str(&c->account_label, strdup("Google account"));
        set_str(&c->account_note, fmt(PLAN_NOTE "this account has no paid plan."));
        set_str(&c->link_code, NULL);
        set_str(&c->link_url, NULL);
        set_str(&c->link_nonce, NULL);
    }
    report(c);
    free(t);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_sign_out(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "sign_out()");
    c->accounts_open = 0;
    set_str(&c->account_label, NULL);
    set_str(&c->account_note, NULL);
    set_str(&c->link_code, NULL);
    set_str(&c->link_url, NULL);
    set_str(&c->link_nonce, NULL);
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_account_check(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "account_check()");
    if (c->account_label) { /* the plan is checked again, and there still is none */
        set_str(&c->account_note, fmt(PLAN_NOTE "this account has no paid plan."));
        report(c);
    }
    UNLOCK();
}

/* ---- input, screens, clipboard, prompts: logged; none reaches another device here ---- */

#define COMMA ,
#define LOGGED(method, params, format, ...)                                 \
    void uniffi_bwb_fn_method_bwb_##method(uint64_t ptr params, RustCallStatus *st) \
    {                                                                       \
        LOCKED(ptr);                                                        \
        log_line(c, #method "(" format ")", ##__VA_ARGS__);                 \
        UNLOCK();                                                           \
    }
LOGGED(pointer, COMMA int32_t dx COMMA int32_t dy, "%d, %d", dx, dy)
LOGGED(scroll, COMMA int32_t dx COMMA int32_t dy, "%d, %d", dx, dy)
LOGGED(button, COMMA int32_t code COMMA int8_t down, "%d, %d", code, down)
LOGGED(backspace, COMMA uint32_t count, "%u", count)
LOGGED(set_caret, COMMA int32_t start COMMA int32_t end COMMA int32_t notes, "%d, %d, %d", start, end, notes)
LOGGED(view_pointer, COMMA int32_t x COMMA int32_t y, "%d, %d", x, y)
LOGGED(view_scroll, COMMA int32_t dx COMMA int32_t dy, "%d, %d", dx, dy)
LOGGED(view_button, COMMA int32_t code COMMA int8_t down, "%d, %d", code, down)
LOGGED(view_focus, COMMA int8_t focused, "%d", focused)
LOGGED(view_cursor_gone, , "")
LOGGED(view_idr, , "")
LOGGED(view_sas, , "")
LOGGED(keepalive, , "")
LOGGED(clip_save, , "")
LOGGED(paste_to_downloads, , "")

void uniffi_bwb_fn_method_bwb_view_display(uint64_t ptr, uint8_t index, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "view_display(%u)", index);
    if (c->viewing >= 0 && index == 0) { /* the simulated device has one display */
        c->display = index;
        report(c);
    }
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_quit(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "quit()");
    end_view(c);
    for (int i = 0; i < c->n_peers; i++)
        c->peers[i].files = 0;
    report(c);
    UNLOCK();
}

int8_t uniffi_bwb_fn_method_bwb_key_event(uint64_t ptr, int32_t code, int32_t modifiers, int8_t down, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "key_event(%d, %d, %d)", code, modifiers, down);
    int8_t sent = c->viewing >= 0 && c->peers[c->viewing].link == LINK_CONTROLLING;
    UNLOCK();
    return sent;
}

uint32_t uniffi_bwb_fn_method_bwb_text(uint64_t ptr, RustBuffer value, RustCallStatus *st)
{
    LOCKED(ptr);
    char *t = take_str(value);
    log_line(c, "text(\"%s\")", t);
    uint32_t chars = 0;
    for (const char *p = t; *p; p++)
        chars += ((unsigned char)*p & 0xC0) != 0x80;
    int sent = c->viewing >= 0 && c->peers[c->viewing].link == LINK_CONTROLLING;
    free(t);
    UNLOCK();
    return sent ? chars : 0;
}

void uniffi_bwb_fn_method_bwb_view_paste(uint64_t ptr, RustBuffer text, RustCallStatus *st)
{
    LOCKED(ptr);
    char *t = take_opt_str(text);
    log_line(c, "view_paste(%s%s%s)", t ? "\"" : "", t ? t : "null", t ? "\"" : "");
    free(t);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_frame(uint64_t ptr, RustBuffer jpeg, int8_t is_key, uint16_t width, uint16_t height,
                                    RustCallStatus *st)
{
    LOCKED(ptr);
    In in = in_open(jpeg);
    int n = get_i32(&in);
    in_close(&in);
    log_line(c, "frame(%d bytes, %d, %u, %u)", n, is_key, width, height);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_clipboard_changed(uint64_t ptr, RustBuffer text, RustCallStatus *st)
{
    LOCKED(ptr);
    char *t = take_opt_str(text);
    log_line(c, "clipboard_changed(%s%s%s)", t ? "\"" : "", t ? t : "null", t ? "\"" : "");
    free(t);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_clipboard_files(uint64_t ptr, RustBuffer paths, RustCallStatus *st)
{
    LOCKED(ptr);
    Strings s = take_strings(paths);
    char *list = quoted_list(&s);
    log_line(c, "clipboard_files(%s)", list);
    free(list);
    strings_free(&s);
    UNLOCK();
}

int8_t uniffi_bwb_fn_method_bwb_clipboard_image(uint64_t ptr, RustBuffer png, RustCallStatus *st)
{
    LOCKED(ptr);
    In in = in_open(png);
    int n = get_i32(&in);
    in_close(&in);
    log_line(c, "clipboard_image(%d bytes)", n);
    int8_t sent = c->viewing >= 0; /* it goes to the device being viewed, if any */
    UNLOCK();
    return sent;
}

void uniffi_bwb_fn_method_bwb_request(uint64_t ptr, RustBuffer token, RustBuffer app_id, RustCallStatus *st)
{
    LOCKED(ptr);
    char *t = take_str(token), *a = take_str(app_id);
    log_line(c, "request(\"%s\", \"%s\")", t, a);
    free(t), free(a);
    UNLOCK();
}

static void answer_prompt(Core *c, const char *call, RustBuffer peer, RustBuffer answer)
{
    char *id = peer.data ? take_str(peer) : NULL;
    int a = take_enum(answer);
    log_line(c, "%s(%s%s%s%s)", call, id ? "\"" : "", id ? id : "", id ? "\", " : "", NAME_OF(ANSWERS, a));
    free(id); /* no device asks this one anything here, so there is no prompt to answer */
}

void uniffi_bwb_fn_method_bwb_answer(uint64_t ptr, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    RustBuffer none = {0};
    answer_prompt(c, "answer", none, answer);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_view(uint64_t ptr, RustBuffer peer, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    answer_prompt(c, "answer_view", peer, answer);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_control(uint64_t ptr, RustBuffer peer, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    answer_prompt(c, "answer_control", peer, answer);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_files(uint64_t ptr, RustBuffer peer, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    answer_prompt(c, "answer_files", peer, answer);
    UNLOCK();
}
