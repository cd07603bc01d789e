/*
 * Stand-in for the app's native core (libbwb.so), which is not in this repository: the shared
 * declarations of its four files. uniffi.c holds UniFFI's calling rules (buffers, call status,
 * the foreign vtables, the integrity answers), core.c the state and the Bwb methods, files.c the
 * work on this machine's files, media.c the simulated screens and input. It reaches no other
 * device; see core.c.
 */
#ifndef BWB_H
#define BWB_H

#define _GNU_SOURCE /* vasprintf */

#include <stddef.h>
#include <stdint.h>

/* Helpers shared by the four files stay out of the library's exported names. */
#pragma GCC visibility push(hidden)

/* UniFFI's buffer, passed by value; data is always from malloc. */
typedef struct {
    uint64_t capacity;
    uint64_t len;
    uint8_t *data;
} RustBuffer;

typedef struct {
    int8_t code; /* 0 ok, 1 error (error_buf holds a BwbError), 2 unexpected (raw text) */
    RustBuffer error_buf;
} RustCallStatus;

typedef struct {
    int32_t len;
    const uint8_t *data;
} ForeignBytes;

/* The Kotlin objects' method tables, in the binding's field order. */
typedef struct {
    void (*uniffi_free)(uint64_t handle);
    uint64_t (*uniffi_clone)(uint64_t handle);
    void (*has_hardware)(uint64_t handle, uint8_t *out, RustCallStatus *st);
    void (*generate)(uint64_t handle, RustBuffer name, RustBuffer *out, RustCallStatus *st);
    void (*public_point)(uint64_t handle, RustBuffer name, RustBuffer *out, RustCallStatus *st);
    void (*sign)(uint64_t handle, RustBuffer name, RustBuffer msg, RustBuffer *out, RustCallStatus *st);
    void (*delete_key)(uint64_t handle, RustBuffer name, void *out, RustCallStatus *st);
} VTableHwKeys;

typedef struct {
    void (*uniffi_free)(uint64_t handle);
    uint64_t (*uniffi_clone)(uint64_t handle);
    void (*on_status)(uint64_t handle, RustBuffer status, void *out, RustCallStatus *st);
    void (*on_log)(uint64_t handle, RustBuffer line, void *out, RustCallStatus *st);
    void (*on_frame)(uint64_t handle, RustBuffer data, int8_t keyframe, uint16_t width, uint16_t height,
                     void *out, RustCallStatus *st);
    void (*on_cursors)(uint64_t handle, RustBuffer cursors, void *out, RustCallStatus *st);
    void (*on_caret)(uint64_t handle, RustBuffer caret, void *out, RustCallStatus *st);
    void (*on_capture)(uint64_t handle, int8_t active, void *out, RustCallStatus *st);
    void (*on_idr)(uint64_t handle, void *out, RustCallStatus *st);
    void (*on_level)(uint64_t handle, uint8_t level, void *out, RustCallStatus *st);
    void (*on_input)(uint64_t handle, RustBuffer input, void *out, RustCallStatus *st);
    void (*on_clipboard)(uint64_t handle, RustBuffer text, void *out, RustCallStatus *st);
    void (*on_clipboard_image)(uint64_t handle, RustBuffer png, void *out, RustCallStatus *st);
    void (*on_clipboard_files)(uint64_t handle, RustBuffer paths, void *out, RustCallStatus *st);
} VTableListener;

extern VTableHwKeys hwkeys_vtable;
extern VTableListener listener_vtable;

/* A growing byte buffer that becomes a RustBuffer; values are written big-endian. */
typedef struct {
    uint8_t *data;
    size_t len, cap;
} Out;

void put_bytes(Out *o, const void *p, size_t n);
void put_u8(Out *o, uint8_t v);
void put_u16(Out *o, uint16_t v);
void put_u32(Out *o, uint32_t v);
void put_u64(Out *o, uint64_t v);
void put_str(Out *o, const char *s);          /* nested: i32 length + UTF-8 */
void put_opt_str(Out *o, const char *s);      /* NULL is None */
RustBuffer out_done(Out *o);                  /* hands the bytes over as a RustBuffer */
RustBuffer raw_str(const char *s);            /* a whole String argument or result: no prefix */
RustBuffer opt_str_buf(const char *s);        /* an Option<String> result */

/* Reading a buffer that Kotlin handed over; every reader frees what it was given. */
typedef struct {
    RustBuffer b;
    size_t pos;
} In;

In in_open(RustBuffer b);
void in_close(In *in);
uint8_t get_u8(In *in);
int32_t get_i32(In *in);
char *get_str(In *in);                        /* nested string, malloc'd */
char *take_str(RustBuffer b);                 /* a whole String argument, malloc'd */
char *take_opt_str(RustBuffer b);             /* an Option<String> argument; NULL for None */
int32_t take_enum(RustBuffer b);              /* an enum argument: its 1-based index */

typedef struct {
    int n;
    char **v;
} Strings;

Strings get_strings(In *in);                  /* Vec<String> */
Strings take_strings(RustBuffer b);
void strings_free(Strings *s);
char *join_path(const char *base, const Strings *parts); /* NULL if a part is empty, "." or ".." or holds '/' */

void set_error(RustCallStatus *st, int32_t kind, const char *message); /* code 1 + BwbError */
char *fmt(const char *format, ...) __attribute__((format(printf, 1, 2)));
uint64_t now_ms(void);
void random_bytes(void *p, size_t n);

/* files.c */
enum { BWB_ERR_START = 1, BWB_ERR_HARDWARE_KEY_GONE = 2, BWB_ERR_FILES = 3 };
Strings local_roots(void);
int is_root(const char *path);
int write_listing(Out *o, const char *dir, char **error); /* Vec<EntryView>; 0 on success */
char *make_dir(const char *parent, const char *name);     /* NULL on success, else the error text */
char *rename_entry(const char *path, const char *to);
char *copy_file(const char *src, const char *dst);    /* NULL on success, else the error text */

/* media.c */
typedef struct {
    uint8_t *data;
    size_t len;
    int key;
} Unit;

typedef struct {
    Unit *units;                              /* access units, each ending with its picture */
    int n;
    uint16_t width, height;                   /* from its sequence parameter set */
} Stream;

int load_stream(const char *path, Stream *s); /* an H.264 Annex-B file; 0 on success */
void stream_free(Stream *s);
int host_input(Out *o, char *line);           /* a line of an input file as a HostInput; 0 on success */

#pragma GCC visibility pop

RustBuffer uniffi_bwb_fn_func_local_roots(RustCallStatus *st);

#endif
