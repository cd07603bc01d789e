/*
 * A plain stand-in for the app's native core (libbwb.so), which is not in this repository. It
 * keeps one status and reports it to the Kotlin Listener at start and after every change, and it
 * reports every call it gets as one INFO line through onLog, and each refusal or error as a WARN
 * line. It reaches no other device: the devices it knows come from the file named by BWB_PEERS
 * (one "id<TAB>name" a line, then optionally a tab and words that make the device act as the other
 * side would: see peer_word). Their files are this machine's roots (files.c), so transfers copy
 * files here; their screens are H.264 files (media.c). What needs a paid plan is refused as
 * unpaid. Listener calls are made on the calling thread, or on the core's own thread (tick) for
 * what a device does in time: typing a code, sending frames and input, fetching files.
 */
#include "bwb.h"

#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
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
enum { PAIRED = 0, PAIR_NEARBY, PAIR_PAIRS, PAIR_NUDGES }; /* how a device pairs, until it has */
enum { ASK_CONTROL = 0, ASK_VIEW, ASK_FILES };             /* the order of AccessView's grants */
enum { ANSWER_BLOCK = 1, ANSWER_DECLINE, ANSWER_ALLOW, ANSWER_ALWAYS };
enum { KEYCODE_ENTER = 66, KEYCODE_DEL = 67 }; /* Android's KeyEvent codes */
#define TICK_MS 100
#define FETCH_RATE (256 * 1024) /* bytes a second a device fetches */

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
    /* what its words in the peers file make it do */
    int pairing;       /* PAIR_NEARBY, PAIR_PAIRS or PAIR_NUDGES until it is paired */
    char *shown;       /* the one-time code it shows once nudged */
    uint64_t types_at; /* when it types the code this device shows; 0 for never */
    int typed;         /* it typed the code: the connection prompt is up */
    int asks[3];       /* its control, view and files prompts are up */
    int inviting;      /* its group invite is up */
    int views, controls, files_by; /* what it does on this phone */
    char *input, *fetch, *group, *screen, *cursor, *clip, *clipimage, *clipfiles;
    int n_displays;
    uint32_t displays[8][2];
    FILE *input_file;  /* its input, read a line a time while it controls this phone */
    uint64_t input_at;
    int clip_offered;  /* its clipfiles are offered in this view */
    Stream stream;
    int frame;         /* the next access unit it sends while viewed */
} Peer;

typedef struct {
    uint32_t id;
    char *peer, *name;
    uint64_t done, total;
} Serving;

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
    uint64_t bytes, done, rate;
} Job;

typedef struct {
    pthread_mutex_t lock;
    char *dir, *name, *id;
    uint64_t listener, hw; /* handles of the Kotlin objects */
    VTableListener lv;     /* their vtables as registered when this core started */
    VTableHwKeys hv;
    Peer *peers;
    int n_peers, viewing; /* viewing: index into peers, or -1 */
    uint8_t display;
    int internet, nearby, screen_share, file_access, background, controllable;
    char *lan, *meet;
    uint32_t screen_w, screen_h;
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
    uint32_t accepted_seq;
    char *accepted_name;
    int accepted_always;
    char *group, *group_holder_id, *group_holder; /* the group this device joined */
    Serving *serving;
    int n_serving;
    Strings paste;      /* files this phone's clipboard offers the device it views */
    int caret_col, caret_line, capturing;
    pthread_t worker;
    int quit;
} Core;

static void set_str(char **field, char *value)
{
    free(*field);
    *field = value;
}

static void add_item(Job *j, const char *src, const char *dst, const char *rel);
static void free_job(Job *j);

static const char *base_name(const char *path)
{
    return strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
}

/* "name" for one path, "name and N more" for several. */
static char *files_name(char *const *paths, int n)
{
    const char *first = n ? base_name(paths[0]) : "";
    return n > 1 ? fmt("%s and %d more", first, n - 1) : strdup(first);
}

/* How many files and bytes these paths hold, with what their folders hold. */
static void tally(char *const *paths, int n, uint32_t *files, uint64_t *bytes)
{
    Job t = {0};
    for (int i = 0; i < n; i++)
        add_item(&t, paths[i], paths[i], "");
    *files = t.files;
    *bytes = t.bytes;
    free_job(&t);
}

/* PATH under the first of this device's roots that holds it, or NULL. */
static char *find_path(const char *path)
{
    Strings roots = local_roots();
    char *found = NULL;
    for (int i = 0; path && i < roots.n && !found; i++) {
        found = fmt("%s/%s", roots.v[i], path);
        if (access(found, F_OK) != 0)
            set_str(&found, NULL);
    }
    strings_free(&roots);
    return found;
}

/* This device's Download folder, in its first root; made if missing. */
static char *downloads(void)
{
    Strings roots = local_roots();
    char *dir = fmt("%s/Download", roots.n ? roots.v[0] : ".");
    mkdir(dir, 0777);
    strings_free(&roots);
    return dir;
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
    put_u8(o, p->controls);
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

static void put_ref(Out *o, Peer *p)
{
    put_str(o, p->id);
    put_str(o, p->name);
}

/* The first device whose flag at that offset of Peer is set, or NULL. */
static Peer *first_with(Core *c, size_t offset)
{
    for (int i = 0; i < c->n_peers; i++)
        if (*(int *)((char *)&c->peers[i] + offset))
            return &c->peers[i];
    return NULL;
}
#define FIRST(c, field) first_with(c, offsetof(Peer, field))

static void put_prompt(Out *o, Peer *p)
{
    put_opt_str(o, p ? p->id : NULL);
    put_opt_str(o, p ? p->name : NULL);
}

/* The devices whose flag at that offset is set, as PeerRefs. */
static void put_refs(Core *c, Out *o, size_t offset)
{
    uint32_t n = 0;
    for (int i = 0; i < c->n_peers; i++)
        n += *(int *)((char *)&c->peers[i] + offset) != 0;
    put_u32(o, n);
    for (int i = 0; i < c->n_peers; i++)
        if (*(int *)((char *)&c->peers[i] + offset))
            put_ref(o, &c->peers[i]);
}

static void put_clip(Out *o, uint32_t files, uint64_t bytes, const char *name, const char *from)
{
    put_u8(o, 1);
    put_u32(o, files);
    put_u64(o, bytes);
    put_str(o, name);
    put_opt_str(o, from);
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
    uint32_t paired = 0;
    for (int i = 0; i < c->n_peers; i++)
        paired += c->peers[i].pairing == PAIRED;
    put_u32(o, paired);
    for (int i = 0; i < c->n_peers; i++)
        if (c->peers[i].pairing == PAIRED)
            put_peer(c, o, &c->peers[i]);
    put_opt_str(o, c->code);
    put_u64(o, c->code_expires);
    put_opt_str(o, c->last_error);
    put_u32(o, c->error_seq);
    put_u8(o, c->internet);
    put_opt_str(o, c->meet);
    put_u8(o, 0);                      /* meetUp: the stand-in reaches no meeting point */
    put_u32(o, 0);                     /* woken */
    put_prompt(o, FIRST(c, typed));    /* promptId, promptName */
    put_opt_str(o, NULL);              /* request: each is answered at once here */
    put_u32(o, c->accepted_seq);
    put_opt_str(o, c->accepted_name);
    put_u8(o, c->accepted_always);
    put_opt_str(o, NULL);              /* finding */
    put_u8(o, c->screen_share);
    put_prompt(o, FIRST(c, asks[ASK_VIEW]));
    put_prompt(o, FIRST(c, asks[ASK_CONTROL]));
    put_u8(o, c->viewing >= 0);        /* viewing: Viewing */
    if (c->viewing >= 0) {             /* its displays side by side; the one viewed gives the size */
        Peer *p = &c->peers[c->viewing];
        put_str(o, p->id);
        put_str(o, p->name);
        put_u8(o, 1);                  /* accepted */
        uint32_t x = 0;
        for (int i = 0; i < c->display; i++)
            x += p->displays[i][0];
        put_u32(o, x), put_u32(o, 0), put_u32(o, p->displays[c->display][0]), put_u32(o, p->displays[c->display][1]);
        put_u32(o, p->n_displays);
        x = 0;
        for (int i = 0; i < p->n_displays; i++) {
            put_u32(o, x), put_u32(o, 0), put_u32(o, p->displays[i][0]), put_u32(o, p->displays[i][1]);
            x += p->displays[i][0];
        }
        put_u8(o, c->display);
        put_u8(o, 0);                  /* hostPointer */
        put_u8(o, 0);                  /* phone */
    }
    put_refs(c, o, offsetof(Peer, views)); /* viewedBy */
    uint32_t near = 0;
    for (int i = 0; c->nearby && i < c->n_peers; i++)
        near += c->peers[i].pairing == PAIR_NEARBY;
    put_u32(o, near);                  /* nearby: NearbyView */
    for (int i = 0; near && i < c->n_peers; i++) {
        if (c->peers[i].pairing == PAIR_NEARBY) {
            put_ref(o, &c->peers[i]);
            put_u8(o, 0);              /* phone */
        }
    }
    Peer *nudging = NULL;              /* nudged: the device that asks to pair with this one */
    for (int i = 0; i < c->n_peers && !nudging && c->code; i++)
        if (c->peers[i].pairing == PAIR_NUDGES && (c->peers[i].types_at || c->peers[i].typed))
            nudging = &c->peers[i];
    put_opt_str(o, nudging ? nudging->name : NULL);
    put_u32(o, c->n_jobs);
    for (int i = 0; i < c->n_jobs; i++)
        put_job(o, &c->jobs[i]);
    put_u8(o, c->file_access);
    put_prompt(o, FIRST(c, asks[ASK_FILES]));
    put_u32(o, c->files_seq);
    put_u32(o, c->n_serving);
    for (int i = 0; i < c->n_serving; i++) {
        Serving *v = &c->serving[i];
        put_u32(o, v->id);
        put_str(o, v->peer);
        put_str(o, v->name);
        put_u64(o, v->done);
        put_u64(o, v->total);
    }
    put_refs(c, o, offsetof(Peer, files_by));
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
    Peer *viewed = c->viewing >= 0 ? &c->peers[c->viewing] : NULL;
    char *clip = viewed && viewed->clip_offered ? find_path(viewed->clipfiles) : NULL;
    uint32_t files;
    uint64_t bytes;
    if (clip) {                        /* clipOffer: what it copied, from its folder */
        const char *name = base_name(clip);
        char *folder = strndup(clip, name - 1 - clip);
        tally(&clip, 1, &files, &bytes);
        put_clip(o, files, bytes, name, base_name(folder));
        free(folder), free(clip);
    } else
        put_u8(o, 0);
    if (viewed && c->paste.n) {        /* pasteBig: what this phone's clipboard offers it */
        char *name = files_name(c->paste.v, c->paste.n);
        tally(c->paste.v, c->paste.n, &files, &bytes);
        put_clip(o, files, bytes, name, NULL);
        free(name);
    } else
        put_u8(o, 0);
    put_u32(o, c->level);
    put_u32(o, c->accept);
    put_u32(o, c->alg);
    put_u8(o, c->key_changes_left);
    put_u32(o, c->store);
    put_u8(o, c->hardware != 0);
    if (c->hardware)
        put_u32(o, c->hardware);
    put_u8(o, c->group != NULL);       /* group: only one joined; holding one needs a paid plan */
    if (c->group) {
        put_str(o, c->group);
        put_u8(o, 0);                  /* held */
        put_str(o, c->group_holder);
        put_u32(o, 1);                 /* members: the holder */
        put_str(o, c->group_holder_id);
        put_str(o, c->group_holder);
        put_u8(o, 0);                  /* inviting */
    }
    Peer *inviter = FIRST(c, inviting);
    put_u8(o, inviter != NULL);        /* groupInvite */
    if (inviter) {
        put_ref(o, inviter);
        put_str(o, inviter->group);
    }
    put_u8(o, c->group_code);
    put_u8(o, 0);                      /* groupBroken */
    put_opt_str(o, c->account_label);
    put_u8(o, c->account_label != NULL); /* accountPlan: FREE once signed in */
    if (c->account_label)
        put_u32(o, 1);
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

static void send_log(Core *c, const char *level, const char *text)
{
    char *line = fmt("%s %s", level, text);
    RustCallStatus cs = {0};
    uint8_t out;
    c->lv.on_log(c->listener, raw_str(line), &out, &cs);
    check_callback(&cs);
    free(line);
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
    send_log(c, "INFO", text ? text : "");
    free(text);
}

static void fail(Core *c, char *message) /* takes the message */
{
    send_log(c, "WARN", message);
    set_str(&c->last_error, message);
    c->error_seq++;
}

/* The other listener calls: each takes its buffer. */
#define LISTENER(c, method, ...)                                   \
    do {                                                           \
        RustCallStatus cs_ = {0};                                  \
        uint8_t out_;                                              \
        c->lv.method(c->listener, __VA_ARGS__, &out_, &cs_);       \
        check_callback(&cs_);                                      \
    } while (0)

/* A file's bytes as a Vec<u8> buffer; 0 if it can't be read. */
static int read_file(const char *path, Out *o)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    Out data = {0};
    uint8_t chunk[4096];
    size_t got;
    while (f && (got = fread(chunk, 1, sizeof chunk, f)) > 0)
        put_bytes(&data, chunk, got);
    if (f)
        fclose(f);
    put_u32(o, data.len);
    put_bytes(o, data.data, data.len);
    free(data.data);
    return f != NULL;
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
    put_bytes(&o, "]", 2); /* with the closing NUL */
    return (char *)o.data;
}

/* ---- the peers ---- */

/*
 * One word of a device's line. nearby, pairs, nudges: how it pairs (not paired yet); asks=view,
 * asks=control, asks=files: it asks at start; input=FILE: what it does once it controls this
 * phone; fetch=PATH: what it copies once allowed to; invites=GROUP: it invites this device at
 * start; screen=FILE: its screen, H.264; displays=WxH,WxH; cursor=NAME@X,Y: another person's
 * pointer; clip=TEXT, clipimage=PNG: its clipboard; clipfiles=PATH: files copied on it. A PATH is
 * under one of this device's roots.
 */
static void peer_word(Peer *p, const char *w)
{
    static const char *const KINDS[] = {"control", "view", "files"};
    const char *eq = strchr(w, '=');
    const char *value = eq ? eq + 1 : "";
    size_t key = eq ? (size_t)(eq - w) : strlen(w);
#define KEY(name) (key == strlen(name) && !strncmp(w, name, key))
    if (KEY("nearby"))
        p->pairing = PAIR_NEARBY;
    else if (KEY("pairs"))
        p->pairing = PAIR_PAIRS;
    else if (KEY("nudges"))
        p->pairing = PAIR_NUDGES;
    for (int i = 0; i < 3; i++)
        if (KEY("asks") && !strcmp(value, KINDS[i]))
            p->asks[i] = 1;
    char **field = KEY("input") ? &p->input : KEY("fetch") ? &p->fetch : KEY("invites") ? &p->group
                 : KEY("screen") ? &p->screen : KEY("cursor") ? &p->cursor : KEY("clip") ? &p->clip
                 : KEY("clipimage") ? &p->clipimage : KEY("clipfiles") ? &p->clipfiles : NULL;
    if (field)
        set_str(field, strdup(value));
    p->inviting = p->group != NULL;
    if (KEY("displays")) {
        unsigned dw, dh;
        int n = 0, used;
        for (const char *d = value; n < 8 && sscanf(d, "%ux%u%n", &dw, &dh, &used) == 2; d += used + (d[used] == ','))
            p->displays[n][0] = dw, p->displays[n++][1] = dh;
        p->n_displays = n ? n : 1;
    }
#undef KEY
}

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
        char *words = strchr(tab + 1, '\t');
        if (words)
            *words++ = 0;
        c->peers = realloc(c->peers, (c->n_peers + 1) * sizeof(Peer));
        Peer p = {strdup(line), strdup(tab + 1), LINK_CONNECTED, 0, {GRANT_ASK, GRANT_ASK, GRANT_ASK}, 0};
        p.n_displays = 1;
        p.displays[0][0] = 1920, p.displays[0][1] = 1080;
        for (char *w = words ? strtok(words, " ") : NULL; w; w = strtok(NULL, " "))
            peer_word(&p, w);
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
    if (c->viewing >= 0)
        c->peers[c->viewing].clip_offered = 0;
    strings_free(&c->paste);
    c->viewing = -1;
    for (int i = 0; i < c->n_peers; i++)
        if (c->peers[i].link == LINK_CONTROLLING)
            c->peers[i].link = LINK_CONNECTED;
}

/* ---- what the devices do on this phone ---- */

static int viewers(Core *c)
{
    int n = 0;
    for (int i = 0; i < c->n_peers; i++)
        n += c->peers[i].views;
    return n;
}

/* This phone's screen is shared while a device views it and screen share is on. */
static void capture(Core *c)
{
    int on = c->screen_share && viewers(c) > 0;
    if (on != c->capturing) {
        c->capturing = on;
        LISTENER(c, on_capture, on);
    }
}

/* It stops viewing and controlling this phone. */
static void stop_viewer(Core *c, Peer *p)
{
    p->views = p->controls = 0;
    if (p->link == LINK_CONTROLLED)
        p->link = LINK_CONNECTED;
    if (p->input_file)
        fclose(p->input_file);
    p->input_file = NULL;
    capture(c);
}

static void drop_serving(Core *c, int i)
{
    free(c->serving[i].peer), free(c->serving[i].name);
    memmove(&c->serving[i], &c->serving[i + 1], (c->n_serving - i - 1) * sizeof(Serving));
    c->n_serving--;
}

/* It stops using this phone's files, and what it fetches stops. */
static void stop_files(Core *c, Peer *p)
{
    p->files_by = 0;
    for (int i = c->n_serving - 1; i >= 0; i--)
        if (!strcmp(c->serving[i].peer, p->id))
            drop_serving(c, i);
}

static void free_peer(Peer *p)
{
    free(p->id), free(p->name), free(p->shown), free(p->input), free(p->fetch), free(p->group), free(p->screen);
    free(p->cursor), free(p->clip), free(p->clipimage), free(p->clipfiles);
    if (p->input_file)
        fclose(p->input_file);
    stream_free(&p->stream);
}

/* What a device does in time, every TICK_MS; reports the status if that changed it. */
static void tick_once(Core *c, uint64_t ticks)
{
    uint64_t now = now_ms();
    int changed = 0;
    for (int i = 0; i < c->n_peers; i++) {
        Peer *p = &c->peers[i];
        if (p->types_at && now >= p->types_at) { /* it types the code shown here: the prompt comes up */
            p->types_at = 0;
            p->typed = c->code != NULL;
            changed = 1;
        }
        if (p->input_file && now >= p->input_at) { /* a line of its input a time */
            char line[1024];
            Out o = {0};
            if (!fgets(line, sizeof line, p->input_file)) {
                fclose(p->input_file);
                p->input_file = NULL;
                continue;
            }
            line[strcspn(line, "\r\n")] = 0;
            if (host_input(&o, line) == 0)
                LISTENER(c, on_input, out_done(&o));
            else
                free(o.data);
            p->input_at = now + 2 * TICK_MS;
        }
    }
    Peer *v = c->viewing >= 0 ? &c->peers[c->viewing] : NULL;
    if (v && v->stream.n) { /* its screen, about ten frames a second */
        Unit *u = &v->stream.units[v->frame];
        Out o = {0};
        put_u32(&o, u->len);
        put_bytes(&o, u->data, u->len);
        LISTENER(c, on_frame, out_done(&o), u->key, v->stream.width, v->stream.height);
        v->frame = (v->frame + 1) % v->stream.n;
    }
    const char *at = v && v->cursor ? strrchr(v->cursor, '@') : NULL;
    int x, y;
    if (at && ticks % 10 == 0 && sscanf(at + 1, "%d,%d", &x, &y) == 2) { /* the other person's pointer */
        Out o = {0};
        put_u32(&o, 1);
        put_u8(&o, 1); /* slot */
        char *name = strndup(v->cursor, at - v->cursor);
        put_str(&o, name);
        put_u32(&o, x), put_u32(&o, y);
        LISTENER(c, on_cursors, out_done(&o));
        free(name);
    }
    for (int i = c->n_serving - 1; i >= 0; i--) { /* what devices fetch, at FETCH_RATE */
        Serving *s = &c->serving[i];
        s->done += FETCH_RATE * TICK_MS / 1000;
        changed = 1;
        if (s->done >= s->total) {
            log_line(c, "served %s to %s", s->name, s->peer);
            drop_serving(c, i);
        }
    }
    if (changed)
        report(c);
}

static void *tick(void *core)
{
    Core *c = core;
    for (uint64_t ticks = 0;; ticks++) {
        usleep(TICK_MS * 1000);
        pthread_mutex_lock(&c->lock);
        if (c->quit) {
            pthread_mutex_unlock(&c->lock);
            return NULL;
        }
        tick_once(c, ticks);
        pthread_mutex_unlock(&c->lock);
    }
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
    for (int i = 0; i < c->n_peers; i++) { /* a device that nudges asks to pair with a code, and types it soon */
        if (c->peers[i].pairing == PAIR_NUDGES && !c->code) {
            set_str(&c->code, new_code(6));
            c->code_expires = now_ms() + CODE_LIFE_MS;
            c->peers[i].types_at = now_ms() + 5000;
        }
    }
    report(c);
    pthread_create(&c->worker, NULL, tick, c);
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
    pthread_mutex_lock(&c->lock);
    c->quit = 1;
    pthread_mutex_unlock(&c->lock);
    pthread_join(c->worker, NULL);
    c->lv.uniffi_free(c->listener);
    c->hv.uniffi_free(c->hw);
    for (int i = 0; i < c->n_peers; i++)
        free_peer(&c->peers[i]);
    for (int i = 0; i < c->n_jobs; i++)
        free_job(&c->jobs[i]);
    for (int i = 0; i < c->n_serving; i++)
        free(c->serving[i].peer), free(c->serving[i].name);
    strings_free(&c->paste);
    free(c->serving), free(c->accepted_name), free(c->group), free(c->group_holder_id), free(c->group_holder);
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
        capture(c); /* screen share on or off while a device views this phone */    \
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
    if (m && (!*m || !strcasecmp(m, "off")))
        set_str(&m, NULL);
    if (m && !meet_address_ok(m)) {
        error = fmt("%s is not a meeting point address: give host or host:port.", m);
        send_log(c, "WARN", error);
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
    if (error)
        send_log(c, "WARN", error);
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
    log_line(c, "set_view_max(%u, %u)", width, height); /* a viewed screen keeps its display's size */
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
    for (int i = 0; i < c->n_peers; i++) /* a device that pairs types the code in a moment */
        if (c->peers[i].pairing == PAIR_PAIRS)
            c->peers[i].types_at = now_ms() + 1500;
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
    for (int i = 0; i < c->n_peers; i++) /* nobody types the code any more */
        c->peers[i].types_at = c->peers[i].typed = 0;
    set_str(&c->code, NULL);
    c->code_expires = 0;
    c->group_code = 0;
    report(c);
    UNLOCK();
}

/* ---- calls naming a device ---- */

/* p is paired now: it joins the devices. */
static void paired(Core *c, Peer *p, int always)
{
    p->pairing = PAIRED;
    set_str(&p->shown, NULL);
    c->accepted_seq++;
    set_str(&c->accepted_name, strdup(p->name));
    c->accepted_always = always;
}

/* This device views p: its screen starts from a key frame, its clipboard comes over. */
static void open_view(Core *c, Peer *p)
{
    end_view(c);
    c->viewing = p - c->peers;
    c->display = 0;
    c->caret_col = c->caret_line = 0;
    p->frame = 0;
    p->clip_offered = p->clipfiles != NULL;
    if (p->screen && !p->stream.n && load_stream(p->screen, &p->stream) != 0)
        fail(c, fmt("%s sends no picture: %s is no H.264 stream.", p->name, p->screen));
    if (p->clip)
        LISTENER(c, on_clipboard, raw_str(p->clip));
    Out o = {0};
    if (p->clipimage && read_file(p->clipimage, &o))
        LISTENER(c, on_clipboard_image, out_done(&o));
    else
        free(o.data);
}

void uniffi_bwb_fn_method_bwb_view(uint64_t ptr, RustBuffer peer, RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer);
    log_line(c, "view(\"%s\")", id);
    Peer *p = reach_peer(c, id);
    if (p)
        open_view(c, p);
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
        open_view(c, p);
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
        stop_viewer(c, p);
        stop_files(c, p);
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
    if (p && p->controls) /* its control ends, and the view that came with it */
        stop_viewer(c, p);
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
        stop_viewer(c, p);
        stop_files(c, p);
        free_peer(p);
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
    Peer *p = reach_peer(c, id);
    if (p && p->pairing == PAIR_NEARBY) { /* it shows a one-time code on its screen */
        set_str(&p->shown, new_code(6));
        log_line(c, "%s shows the code %s", p->name, p->shown);
    }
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
    Peer *p = id ? find_peer(c, id) : NULL;
    for (int i = 0; i < c->n_peers; i++) /* that device, or every one, stops viewing this phone */
        if (!id || p == &c->peers[i])
            stop_viewer(c, &c->peers[i]);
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
    char *id = take_str(session);
    for (int i = 0; i < c->n_peers; i++) /* it stops using this phone's files too */
        if (!strcmp(c->peers[i].id, id))
            stop_files(c, &c->peers[i]);
    files_session(c, "end_files", raw_str(id), 0);
    free(id);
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
    j->name = files_name(src, n);
    for (int i = 0; i < n; i++)
        add_item(j, src[i], dst[i], base_name(src[i]));
    report(c);
    run_job(j);
}

void uniffi_bwb_fn_method_bwb_upload(uint64_t ptr, RustBuffer peer, RustBuffer paths, RustBuffer root, RustBuffer dest,
                                     RustCallStatus *st)
{
    LOCKED(ptr);
    char *id = take_str(peer), *r = take_str(root);
    Strings files = take_strings(paths), to = take_strings(dest);
    char *files_list = quoted_list(&files), *to_list = quoted_list(&to);
    log_line(c, "upload(\"%s\", %s, \"%s\", %s)", id, files_list, r, to_list);
    Peer *p = reach_peer(c, id);
    char *dir = p && is_root(r) ? join_path(r, &to) : NULL;
    if (p && !is_root(r))
        fail(c, fmt("%s is not a folder that %s shares.", r, p->name));
    else if (p && !dir)
        fail(c, fmt("Not a path in %s.", r));
    if (dir) {
        char **dst = calloc(files.n + 1, sizeof(char *));
        for (int i = 0; i < files.n; i++) {
            dst[i] = fmt("%s/%s", dir, base_name(files.v[i]));
        }
        start_job(c, p, 1, files.v, dst, files.n);
        for (int i = 0; i < files.n; i++)
            free(dst[i]);
        free(dst);
    }
    report(c);
    free(dir), free(files_list), free(to_list), free(id), free(r);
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
    log_line(c, "cancel_serve(%u)", id);
    for (int i = c->n_serving - 1; i >= 0; i--)
        if (c->serving[i].id == id)
            drop_serving(c, i);
    report(c);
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
    if (!c->group)
        no_group(c, "leave_group", "");
    else {
        log_line(c, "leave_group()");
        set_str(&c->group, NULL), set_str(&c->group_holder, NULL), set_str(&c->group_holder_id, NULL);
        report(c);
    }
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
    log_line(c, "answer_group(%s)", accept ? "true" : "false");
    Peer *p = FIRST(c, inviting);
    if (p && accept) { /* a member of its group, which it holds */
        set_str(&c->group, strdup(p->group));
        set_str(&c->group_holder, strdup(p->name));
        set_str(&c->group_holder_id, strdup(p->id));
    }
    if (p)
        p->inviting = 0;
    else
        fail(c, fmt("No invite to answer."));
    report(c);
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
LOGGED(view_sas, , "")
LOGGED(keepalive, , "")

void uniffi_bwb_fn_method_bwb_view_idr(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "view_idr()");
    if (c->viewing >= 0) /* its screen starts again from its first key frame */
        c->peers[c->viewing].frame = 0;
    UNLOCK();
}

/* The device being viewed copies its offered files into this device's Download folder, or gets this phone's. */
static void copy_clip(Core *c, const char *call, int up)
{
    log_line(c, "%s()", call);
    Peer *p = c->viewing >= 0 ? &c->peers[c->viewing] : NULL;
    char *src = p && !up && p->clip_offered ? find_path(p->clipfiles) : NULL;
    Strings files = up && p ? c->paste : (Strings){src ? 1 : 0, &src};
    char *dir = downloads(), **dst = calloc(files.n + 1, sizeof(char *));
    for (int i = 0; i < files.n; i++)
        dst[i] = fmt("%s/%s", dir, base_name(files.v[i]));
    if (files.n)
        start_job(c, p, up, files.v, dst, files.n);
    else
        fail(c, fmt("Nothing to copy."));
    for (int i = 0; i < files.n; i++)
        free(dst[i]);
    free(dst), free(dir), free(src);
    if (p)
        p->clip_offered = 0;
    if (up)
        strings_free(&c->paste);
    report(c);
}

void uniffi_bwb_fn_method_bwb_clip_save(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    copy_clip(c, "clip_save", 0);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_paste_to_downloads(uint64_t ptr, RustCallStatus *st)
{
    LOCKED(ptr);
    copy_clip(c, "paste_to_downloads", 1);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_view_display(uint64_t ptr, uint8_t index, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "view_display(%u)", index);
    if (c->viewing >= 0 && index < c->peers[c->viewing].n_displays) {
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

/* Text typed while viewing goes into a field at the top left of its screen: its caret moves. */
static void move_caret(Core *c, int cols, int lines)
{
    c->caret_col = c->caret_col + cols < 0 ? 0 : c->caret_col + cols;
    c->caret_line += lines;
    Out o = {0};
    put_u8(&o, 1);
    put_u32(&o, 10 + 9 * c->caret_col), put_u32(&o, 10 + 20 * c->caret_line), put_u32(&o, 18);
    LISTENER(c, on_caret, out_done(&o));
}

int8_t uniffi_bwb_fn_method_bwb_key_event(uint64_t ptr, int32_t code, int32_t modifiers, int8_t down, RustCallStatus *st)
{
    LOCKED(ptr);
    log_line(c, "key_event(%d, %d, %d)", code, modifiers, down);
    int8_t sent = c->viewing >= 0;
    if (sent && down && (code == KEYCODE_ENTER || code == KEYCODE_DEL)) /* Enter and Delete move the caret */
        move_caret(c, code == KEYCODE_ENTER ? -c->caret_col : -1, code == KEYCODE_ENTER);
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
    int sent = c->viewing >= 0;
    if (sent)
        move_caret(c, chars, 0);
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
    strings_free(&c->paste);
    if (c->viewing >= 0) { /* the device being viewed is offered them for its Downloads */
        c->paste = s;
        report(c);
    } else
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
    char *id = take_str(token), *code = take_str(app_id);
    log_line(c, "request(\"%s\", \"%s\")", id, code);
    Peer *p = find_peer(c, id);
    if (p && p->shown && !strcmp(p->shown, code))
        paired(c, p, 0);
    else if (p)
        fail(c, fmt("%s refused the code %s.", p->name, code));
    report(c);
    free(id), free(code);
    UNLOCK();
}

/*
 * The device that asked of this kind (ASK_*, or -1 for the connection prompt) gets the answer;
 * it is returned if it was allowed, with Always and Block kept as its grant for that kind.
 */
static Peer *answer_prompt(Core *c, const char *call, RustBuffer peer, RustBuffer answer, int kind, int *given)
{
    char *id = peer.data ? take_str(peer) : NULL;
    int a = *given = take_enum(answer);
    log_line(c, "%s(%s%s%s%s)", call, id ? "\"" : "", id ? id : "", id ? "\", " : "", NAME_OF(ANSWERS, a));
    Peer *p = id ? find_peer(c, id) : FIRST(c, typed);
    free(id);
    if (!p || (kind < 0 ? !p->typed : !p->asks[kind])) {
        fail(c, fmt("No device asks that."));
        return NULL;
    }
    if (kind < 0)
        p->typed = 0;
    else {
        p->asks[kind] = 0;
        if (a == ANSWER_ALWAYS || a == ANSWER_BLOCK)
            p->grants[kind] = a == ANSWER_ALWAYS ? GRANT_ALWAYS : GRANT_BLOCK;
    }
    return a == ANSWER_ALLOW || a == ANSWER_ALWAYS ? p : NULL;
}

void uniffi_bwb_fn_method_bwb_answer(uint64_t ptr, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    RustBuffer none = {0};
    int a;
    Peer *p = answer_prompt(c, "answer", none, answer, -1, &a);
    if (p) { /* it typed this device's code, which is spent */
        paired(c, p, a == ANSWER_ALWAYS);
        set_str(&c->code, NULL);
        c->code_expires = 0;
    }
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_view(uint64_t ptr, RustBuffer peer, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    int a;
    Peer *p = answer_prompt(c, "answer_view", peer, answer, ASK_VIEW, &a);
    if (p) {
        p->views = 1;
        capture(c);
    }
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_control(uint64_t ptr, RustBuffer peer, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    int a;
    Peer *p = answer_prompt(c, "answer_control", peer, answer, ASK_CONTROL, &a);
    if (p) { /* it views too, sends its input and hands over the files copied on it */
        p->views = p->controls = 1;
        p->link = LINK_CONTROLLED;
        capture(c);
        if (p->input && !(p->input_file = fopen(p->input, "r")))
            fail(c, fmt("%s has no input: %s", p->name, strerror(errno)));
        p->input_at = now_ms() + 5 * TICK_MS;
        char *files = find_path(p->clipfiles);
        if (files) {
            Out o = {0};
            put_u32(&o, 1);
            put_str(&o, files);
            LISTENER(c, on_clipboard_files, out_done(&o));
            free(files);
        }
    }
    report(c);
    UNLOCK();
}

void uniffi_bwb_fn_method_bwb_answer_files(uint64_t ptr, RustBuffer peer, RustBuffer answer, RustCallStatus *st)
{
    LOCKED(ptr);
    int a;
    Peer *p = answer_prompt(c, "answer_files", peer, answer, ASK_FILES, &a);
    char *path = p ? find_path(p->fetch) : NULL;
    if (p)
        p->files_by = 1;
    if (p && p->fetch && !path)
        fail(c, fmt("%s asks for %s, which no shared folder holds.", p->name, p->fetch));
    if (path) { /* it fetches its path, which is listed until done */
        uint32_t files;
        uint64_t bytes;
        tally(&path, 1, &files, &bytes);
        c->serving = realloc(c->serving, (c->n_serving + 1) * sizeof(Serving));
        Serving v = {c->next_job++, strdup(p->id), strdup(base_name(path)), 0, bytes};
        c->serving[c->n_serving++] = v;
        free(path);
    }
    report(c);
    UNLOCK();
}
