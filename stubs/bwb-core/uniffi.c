/*
 * Stand-in for the app's native core (libbwb.so), which is not in this repository: UniFFI's side
 * of the calls. Buffers that Kotlin hands in are freed here once read; buffers handed to Kotlin
 * (results, callback arguments, errors) are freed by Kotlin through ffi_bwb_rustbuffer_free.
 * Both sides use malloc/free. Numbers inside buffers are big-endian.
 */
#include "bwb.h"

#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

VTableHwKeys hwkeys_vtable;
VTableListener listener_vtable;

/* ---- buffers ---- */

static RustBuffer buffer_of(size_t size)
{
    RustBuffer b = {size, size, calloc(1, size ? size : 1)};
    return b;
}

RustBuffer ffi_bwb_rustbuffer_alloc(uint64_t size, RustCallStatus *st)
{
    return buffer_of(size);
}

RustBuffer ffi_bwb_rustbuffer_from_bytes(ForeignBytes bytes, RustCallStatus *st)
{
    RustBuffer b = buffer_of(bytes.len);
    if (bytes.len > 0)
        memcpy(b.data, bytes.data, bytes.len);
    return b;
}

void ffi_bwb_rustbuffer_free(RustBuffer buf, RustCallStatus *st)
{
    free(buf.data);
}

RustBuffer ffi_bwb_rustbuffer_reserve(RustBuffer buf, uint64_t additional, RustCallStatus *st)
{
    if (buf.len + additional > buf.capacity) {
        buf.capacity = buf.len + additional;
        buf.data = realloc(buf.data, buf.capacity ? buf.capacity : 1);
    }
    return buf;
}

/* ---- writing ---- */

void put_bytes(Out *o, const void *p, size_t n)
{
    if (n == 0)
        return;
    if (o->len + n > o->cap) {
        o->cap = (o->len + n) * 2 + 64;
        o->data = realloc(o->data, o->cap);
    }
    memcpy(o->data + o->len, p, n);
    o->len += n;
}

void put_u8(Out *o, uint8_t v) { put_bytes(o, &v, 1); }

void put_u16(Out *o, uint16_t v)
{
    uint8_t b[2] = {v >> 8, v};
    put_bytes(o, b, 2);
}

void put_u32(Out *o, uint32_t v)
{
    uint8_t b[4] = {v >> 24, v >> 16, v >> 8, v};
    put_bytes(o, b, 4);
}

void put_u64(Out *o, uint64_t v)
{
    put_u32(o, v >> 32);
    put_u32(o, (uint32_t)v);
}

void put_str(Out *o, const char *s)
{
    size_t n = strlen(s);
    put_u32(o, n);
    put_bytes(o, s, n);
}

void put_opt_str(Out *o, const char *s)
{
    put_u8(o, s != NULL);
    if (s)
        put_str(o, s);
}

RustBuffer out_done(Out *o)
{
    RustBuffer b = {o->cap, o->len, o->data ? o->data : calloc(1, 1)};
    o->data = NULL;
    o->len = o->cap = 0;
    return b;
}

RustBuffer raw_str(const char *s)
{
    Out o = {0};
    put_bytes(&o, s, strlen(s));
    return out_done(&o);
}

RustBuffer opt_str_buf(const char *s)
{
    Out o = {0};
    put_opt_str(&o, s);
    return out_done(&o);
}

/* ---- reading ---- */

In in_open(RustBuffer b)
{
    In in = {b, 0};
    return in;
}

void in_close(In *in)
{
    free(in->b.data);
    in->b.data = NULL;
}

static const uint8_t *get_bytes(In *in, size_t n)
{
    static const uint8_t zeros[8];
    if (in->pos + n > in->b.len) { /* a short buffer reads as zeros rather than past its end */
        in->pos = in->b.len;
        return zeros;
    }
    in->pos += n;
    return in->b.data + in->pos - n;
}

uint8_t get_u8(In *in) { return *get_bytes(in, 1); }

int32_t get_i32(In *in)
{
    const uint8_t *p = get_bytes(in, 4);
    return (int32_t)((uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3]);
}

char *get_str(In *in)
{
    int32_t n = get_i32(in);
    if (n < 0 || in->pos + n > in->b.len)
        n = 0;
    char *s = malloc(n + 1);
    memcpy(s, get_bytes(in, n), n);
    s[n] = 0;
    return s;
}

char *take_str(RustBuffer b)
{
    char *s = malloc(b.len + 1);
    if (b.len)
        memcpy(s, b.data, b.len);
    s[b.len] = 0;
    free(b.data);
    return s;
}

char *take_opt_str(RustBuffer b)
{
    In in = in_open(b);
    char *s = get_u8(&in) ? get_str(&in) : NULL;
    in_close(&in);
    return s;
}

int32_t take_enum(RustBuffer b)
{
    In in = in_open(b);
    int32_t v = get_i32(&in);
    in_close(&in);
    return v;
}

Strings get_strings(In *in)
{
    Strings s = {0, NULL};
    int32_t n = get_i32(in);
    if (n < 0 || (size_t)n > in->b.len)
        n = 0;
    s.v = calloc(n + 1, sizeof(char *));
    for (s.n = 0; s.n < n; s.n++)
        s.v[s.n] = get_str(in);
    return s;
}

Strings take_strings(RustBuffer b)
{
    In in = in_open(b);
    Strings s = get_strings(&in);
    in_close(&in);
    return s;
}

void strings_free(Strings *s)
{
    for (int i = 0; i < s->n; i++)
        free(s->v[i]);
    free(s->v);
    s->v = NULL;
    s->n = 0;
}

char *join_path(const char *base, const Strings *parts)
{
    Out o = {0};
    put_bytes(&o, base, strlen(base));
    for (int i = 0; i < parts->n; i++) {
        const char *p = parts->v[i];
        if (!*p || !strcmp(p, ".") || !strcmp(p, "..") || strchr(p, '/')) {
            free(o.data);
            return NULL;
        }
        if (o.len == 0 || o.data[o.len - 1] != '/')
            put_u8(&o, '/');
        put_bytes(&o, p, strlen(p));
    }
    put_u8(&o, 0);
    return (char *)o.data;
}

/* ---- small helpers ---- */

void set_error(RustCallStatus *st, int32_t kind, const char *message)
{
    Out o = {0};
    put_u32(&o, kind);
    put_str(&o, message);
    st->code = 1;
    st->error_buf = out_done(&o);
}

char *fmt(const char *format, ...)
{
    va_list a;
    va_start(a, format);
    char *s = NULL;
    if (vasprintf(&s, format, a) < 0)
        s = strdup("");
    va_end(a);
    return s;
}

uint64_t now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (uint64_t)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

void random_bytes(void *p, size_t n)
{
    int fd = open("/dev/urandom", O_RDONLY);
    if (fd < 0 || read(fd, p, n) != (ssize_t)n) { /* no urandom: the clock is the seed */
        srand(now_ms() ^ getpid());
        for (size_t i = 0; i < n; i++)
            ((uint8_t *)p)[i] = rand();
    }
    if (fd >= 0)
        close(fd);
}

/* ---- the Kotlin objects ---- */

void uniffi_bwb_fn_init_callback_vtable_hwkeys(const VTableHwKeys *vtable) { hwkeys_vtable = *vtable; }
void uniffi_bwb_fn_init_callback_vtable_listener(const VTableListener *vtable) { listener_vtable = *vtable; }

/*
 * The core makes no HwKeys or Listener of its own: every handle of these types is one that
 * Kotlin made, so these entry points pass the call on through Kotlin's vtable.
 */
uint64_t uniffi_bwb_fn_clone_hwkeys(uint64_t handle, RustCallStatus *st) { return hwkeys_vtable.uniffi_clone(handle); }
void uniffi_bwb_fn_free_hwkeys(uint64_t handle, RustCallStatus *st) { hwkeys_vtable.uniffi_free(handle); }

uint8_t uniffi_bwb_fn_method_hwkeys_has_hardware(uint64_t ptr, RustCallStatus *st)
{
    uint8_t out = 0;
    hwkeys_vtable.has_hardware(ptr, &out, st);
    return out;
}

RustBuffer uniffi_bwb_fn_method_hwkeys_generate(uint64_t ptr, RustBuffer name, RustCallStatus *st)
{
    RustBuffer out = {0};
    hwkeys_vtable.generate(ptr, name, &out, st);
    return out;
}

RustBuffer uniffi_bwb_fn_method_hwkeys_public_point(uint64_t ptr, RustBuffer name, RustCallStatus *st)
{
    RustBuffer out = {0};
    hwkeys_vtable.public_point(ptr, name, &out, st);
    return out;
}

RustBuffer uniffi_bwb_fn_method_hwkeys_sign(uint64_t ptr, RustBuffer name, RustBuffer msg, RustCallStatus *st)
{
    RustBuffer out = {0};
    hwkeys_vtable.sign(ptr, name, msg, &out, st);
    return out;
}

void uniffi_bwb_fn_method_hwkeys_delete(uint64_t ptr, RustBuffer name, RustCallStatus *st)
{
    uint8_t out;
    hwkeys_vtable.delete_key(ptr, name, &out, st);
}

uint64_t uniffi_bwb_fn_clone_listener(uint64_t handle, RustCallStatus *st) { return listener_vtable.uniffi_clone(handle); }
void uniffi_bwb_fn_free_listener(uint64_t handle, RustCallStatus *st) { listener_vtable.uniffi_free(handle); }

#define LISTENER_CALL(method, params, ...)                                         \
    void uniffi_bwb_fn_method_listener_##method(uint64_t ptr, params, RustCallStatus *st) \
    {                                                                              \
        uint8_t out;                                                               \
        listener_vtable.method(ptr, __VA_ARGS__, &out, st);                        \
    }
LISTENER_CALL(on_status, RustBuffer status, status)
LISTENER_CALL(on_log, RustBuffer line, line)
LISTENER_CALL(on_cursors, RustBuffer cursors, cursors)
LISTENER_CALL(on_caret, RustBuffer caret, caret)
LISTENER_CALL(on_capture, int8_t active, active)
LISTENER_CALL(on_level, uint8_t level, level)
LISTENER_CALL(on_input, RustBuffer input, input)
LISTENER_CALL(on_clipboard, RustBuffer text, text)
LISTENER_CALL(on_clipboard_image, RustBuffer png, png)
LISTENER_CALL(on_clipboard_files, RustBuffer paths, paths)

void uniffi_bwb_fn_method_listener_on_frame(uint64_t ptr, RustBuffer data, int8_t keyframe, uint16_t width,
                                            uint16_t height, RustCallStatus *st)
{
    uint8_t out;
    listener_vtable.on_frame(ptr, data, keyframe, width, height, &out, st);
}

void uniffi_bwb_fn_method_listener_on_idr(uint64_t ptr, RustCallStatus *st)
{
    uint8_t out;
    listener_vtable.on_idr(ptr, &out, st);
}

/* ---- integrity: the contract version and one checksum per API item ---- */

uint32_t ffi_bwb_uniffi_contract_version(void) { return 30; }

#define CHECKSUM(name, value) \
    uint16_t uniffi_bwb_checksum_##name(void) { return value; }
CHECKSUM(func_is_plan_note, 38532)
CHECKSUM(func_list_local, 38196)
CHECKSUM(func_local_roots, 8899)
CHECKSUM(func_mkdir_local, 64853)
CHECKSUM(func_network_interfaces, 44238)
CHECKSUM(func_rename_local, 12231)
CHECKSUM(func_start_over, 56206)
CHECKSUM(func_version, 60798)
CHECKSUM(method_bwb_account_check, 4264)
CHECKSUM(method_bwb_all_jobs, 56654)
CHECKSUM(method_bwb_answer, 36315)
CHECKSUM(method_bwb_answer_control, 18447)
CHECKSUM(method_bwb_answer_files, 38736)
CHECKSUM(method_bwb_answer_group, 48691)
CHECKSUM(method_bwb_answer_view, 9720)
CHECKSUM(method_bwb_backspace, 9493)
CHECKSUM(method_bwb_button, 24052)
CHECKSUM(method_bwb_cancel_invite, 25585)
CHECKSUM(method_bwb_cancel_pairing, 22331)
CHECKSUM(method_bwb_cancel_serve, 25199)
CHECKSUM(method_bwb_change_key, 20466)
CHECKSUM(method_bwb_clip_save, 15339)
CHECKSUM(method_bwb_clipboard_changed, 50202)
CHECKSUM(method_bwb_clipboard_files, 27908)
CHECKSUM(method_bwb_clipboard_image, 39571)
CHECKSUM(method_bwb_connect_now, 56664)
CHECKSUM(method_bwb_create_group, 64424)
CHECKSUM(method_bwb_devices_url, 10034)
CHECKSUM(method_bwb_download, 3883)
CHECKSUM(method_bwb_end_files, 38216)
CHECKSUM(method_bwb_end_session, 14995)
CHECKSUM(method_bwb_files_close, 35353)
CHECKSUM(method_bwb_files_open, 25305)
CHECKSUM(method_bwb_forget, 12893)
CHECKSUM(method_bwb_frame, 12332)
CHECKSUM(method_bwb_fs_list, 46768)
CHECKSUM(method_bwb_fs_roots, 26281)
CHECKSUM(method_bwb_group_code, 56528)
CHECKSUM(method_bwb_group_file_aside, 5)
CHECKSUM(method_bwb_group_invite, 63608)
CHECKSUM(method_bwb_group_revoke, 8305)
CHECKSUM(method_bwb_job, 8253)
CHECKSUM(method_bwb_job_items, 60546)
CHECKSUM(method_bwb_keepalive, 45295)
CHECKSUM(method_bwb_key_event, 57162)
CHECKSUM(method_bwb_leave_group, 16584)
CHECKSUM(method_bwb_listing, 40371)
CHECKSUM(method_bwb_listing_error, 21219)
CHECKSUM(method_bwb_mkdir, 63372)
CHECKSUM(method_bwb_nudge, 54098)
CHECKSUM(method_bwb_paste_to_downloads, 23141)
CHECKSUM(method_bwb_pointer, 5546)
CHECKSUM(method_bwb_pricing_url, 57825)
CHECKSUM(method_bwb_quit, 47704)
CHECKSUM(method_bwb_release, 43980)
CHECKSUM(method_bwb_remote_roots, 7997)
CHECKSUM(method_bwb_rename, 17042)
CHECKSUM(method_bwb_request, 36367)
CHECKSUM(method_bwb_resolve, 11823)
CHECKSUM(method_bwb_scroll, 6495)
CHECKSUM(method_bwb_set_access, 51944)
CHECKSUM(method_bwb_set_background, 31914)
CHECKSUM(method_bwb_set_caret, 7640)
CHECKSUM(method_bwb_set_controllable, 12674)
CHECKSUM(method_bwb_set_display_size, 54316)
CHECKSUM(method_bwb_set_file_access, 26537)
CHECKSUM(method_bwb_set_internet, 29264)
CHECKSUM(method_bwb_set_lan, 37433)
CHECKSUM(method_bwb_set_meet, 15879)
CHECKSUM(method_bwb_set_nearby, 33984)
CHECKSUM(method_bwb_set_pointer_speed, 11717)
CHECKSUM(method_bwb_set_screen, 6140)
CHECKSUM(method_bwb_set_screen_share, 10670)
CHECKSUM(method_bwb_set_security, 28474)
CHECKSUM(method_bwb_set_view_max, 27913)
CHECKSUM(method_bwb_set_view_quality, 23325)
CHECKSUM(method_bwb_sign_in, 1130)
CHECKSUM(method_bwb_sign_in_google, 17234)
CHECKSUM(method_bwb_sign_out, 39025)
CHECKSUM(method_bwb_start_pairing, 56042)
CHECKSUM(method_bwb_stop_share, 57330)
CHECKSUM(method_bwb_stop_view, 29102)
CHECKSUM(method_bwb_take_back, 64018)
CHECKSUM(method_bwb_take_control, 59938)
CHECKSUM(method_bwb_text, 32334)
CHECKSUM(method_bwb_upload, 45697)
CHECKSUM(method_bwb_view, 50895)
CHECKSUM(method_bwb_view_button, 27125)
CHECKSUM(method_bwb_view_cursor_gone, 23994)
CHECKSUM(method_bwb_view_display, 59389)
CHECKSUM(method_bwb_view_focus, 41170)
CHECKSUM(method_bwb_view_idr, 21439)
CHECKSUM(method_bwb_view_paste, 61046)
CHECKSUM(method_bwb_view_pointer, 59555)
CHECKSUM(method_bwb_view_sas, 28664)
CHECKSUM(method_bwb_view_scroll, 37723)
CHECKSUM(method_hwkeys_has_hardware, 403)
CHECKSUM(method_hwkeys_generate, 11172)
CHECKSUM(method_hwkeys_public_point, 40562)
CHECKSUM(method_hwkeys_sign, 55914)
CHECKSUM(method_hwkeys_delete, 16382)
CHECKSUM(method_listener_on_status, 16429)
CHECKSUM(method_listener_on_log, 26275)
CHECKSUM(method_listener_on_frame, 1096)
CHECKSUM(method_listener_on_cursors, 13797)
CHECKSUM(method_listener_on_caret, 6555)
CHECKSUM(method_listener_on_capture, 22271)
CHECKSUM(method_listener_on_idr, 712)
CHECKSUM(method_listener_on_level, 50440)
CHECKSUM(method_listener_on_input, 1533)
CHECKSUM(method_listener_on_clipboard, 3622)
CHECKSUM(method_listener_on_clipboard_image, 47297)
CHECKSUM(method_listener_on_clipboard_files, 9595)
CHECKSUM(constructor_bwb_start, 26064)
