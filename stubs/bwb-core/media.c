/*
 * Part of the plain stand-in for the app's native core (see core.c): what a simulated device's
 * screen and input are made of. A screen is an H.264 Annex-B file cut into access units, its size
 * read from its sequence parameter set; its input is a text file whose lines become HostInput
 * records.
 */
#include "bwb.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

/* The offset of the next start code (00 00 01, or 00 00 00 01) at or after pos, or len. */
static size_t next_start(const uint8_t *d, size_t len, size_t pos)
{
    for (; pos + 3 <= len; pos++)
        if (d[pos] == 0 && d[pos + 1] == 0 && (d[pos + 2] == 1 || (pos + 4 <= len && d[pos + 2] == 0 && d[pos + 3] == 1)))
            return pos;
    return len;
}

/* Reads a NAL unit's bits with its emulation prevention bytes (00 00 03) taken out. */
typedef struct {
    const uint8_t *d;
    size_t len, bit;
} Bits;

static int bit_at(Bits *b)
{
    size_t byte = b->bit / 8;
    if (byte >= b->len)
        return 0;
    int v = (b->d[byte] >> (7 - b->bit % 8)) & 1;
    b->bit++;
    return v;
}

static uint32_t bits(Bits *b, int n)
{
    uint32_t v = 0;
    while (n--)
        v = v << 1 | bit_at(b);
    return v;
}

static uint32_t ue(Bits *b) /* Exp-Golomb */
{
    int zeros = 0;
    while (!bit_at(b) && zeros < 32 && b->bit < b->len * 8)
        zeros++;
    return (1u << zeros) - 1 + bits(b, zeros);
}

/* The picture size that a sequence parameter set (its bytes after the NAL header) gives; left as it is if unknown. */
static void sps_size(const uint8_t *nal, size_t len, uint16_t *w, uint16_t *h)
{
    uint8_t *raw = malloc(len + 1);
    size_t n = 0;
    for (size_t i = 0; i < len; i++) {
        if (nal[i] == 3 && n >= 2 && raw[n - 1] == 0 && raw[n - 2] == 0)
            continue;
        raw[n++] = nal[i];
    }
    Bits b = {raw, n, 0};
    uint32_t profile = bits(&b, 8);
    bits(&b, 16); /* constraints and level */
    ue(&b);       /* its id */
    int chroma = 1;
    if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83 ||
        profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134) {
        if ((chroma = ue(&b)) == 3)
            bits(&b, 1);
        ue(&b), ue(&b), bits(&b, 1); /* bit depths, transform bypass */
        if (bits(&b, 1)) {           /* scaling matrices: not read here */
            free(raw);
            return;
        }
    }
    ue(&b); /* log2 of the largest frame number */
    uint32_t poc = ue(&b);
    if (poc == 0)
        ue(&b);
    else if (poc == 1) {
        bits(&b, 1), ue(&b), ue(&b);
        for (uint32_t i = ue(&b); i > 0; i--)
            ue(&b);
    }
    ue(&b), bits(&b, 1); /* reference frames, gaps */
    uint32_t mbs_w = ue(&b) + 1, units_h = ue(&b) + 1, frames_only = bits(&b, 1);
    if (!frames_only)
        bits(&b, 1);
    bits(&b, 1);
    uint32_t crop[4] = {0};
    if (bits(&b, 1))
        for (int i = 0; i < 4; i++)
            crop[i] = ue(&b);
    uint32_t cx = chroma == 0 || chroma == 3 ? 1 : 2, cy = (chroma == 1 ? 2 : 1) * (2 - frames_only);
    *w = mbs_w * 16 - (crop[0] + crop[1]) * cx;
    *h = (2 - frames_only) * units_h * 16 - (crop[2] + crop[3]) * cy;
    free(raw);
}

int load_stream(const char *path, Stream *s)
{
    memset(s, 0, sizeof *s);
    FILE *f = fopen(path, "rb");
    if (!f)
        return -1;
    Out file = {0};
    uint8_t chunk[4096];
    size_t got;
    while ((got = fread(chunk, 1, sizeof chunk, f)) > 0)
        put_bytes(&file, chunk, got);
    fclose(f);
    /* An access unit runs from its first NAL unit up to and with its picture's slice. */
    size_t start = next_start(file.data, file.len, 0), unit = start;
    int key = 0;
    while (start < file.len) {
        size_t head = start + (file.data[start + 2] == 1 ? 3 : 4);
        size_t end = next_start(file.data, file.len, head);
        int type = head < file.len ? file.data[head] & 0x1f : 0;
        if (type == 7 && !s->width)
            sps_size(file.data + head + 1, end - head - 1, &s->width, &s->height);
        key |= type == 5;
        if (type == 1 || type == 5) {
            s->units = realloc(s->units, (s->n + 1) * sizeof *s->units);
            Unit u = {malloc(end - unit), end - unit, key};
            memcpy(u.data, file.data + unit, u.len);
            s->units[s->n++] = u;
            unit = end;
            key = 0;
        }
        start = end;
    }
    free(file.data);
    return s->n ? 0 : -1;
}

void stream_free(Stream *s)
{
    for (int i = 0; i < s->n; i++)
        free(s->units[i].data);
    free(s->units);
    memset(s, 0, sizeof *s);
}

/* The first word of line, which is moved past it; "" at the end. */
static char *word(char **line)
{
    char *w = *line + strspn(*line, " ");
    char *end = w + strcspn(w, " ");
    *line = *end ? end + 1 : end;
    *end = 0;
    return w;
}

int host_input(Out *o, char *line)
{
    static const char *const EDITS[] = {"copy", "cut", "paste", "select_all"};
    char *kind = word(&line);
    if (!strcmp(kind, "pointer") || !strcmp(kind, "scroll")) {
        put_u32(o, kind[0] == 'p' ? 1 : 3); /* Pointer, Scroll: two i32 */
        int32_t a = atoi(word(&line)), b = atoi(word(&line));
        put_u32(o, a), put_u32(o, b);
    } else if (!strcmp(kind, "button") || !strcmp(kind, "key")) {
        int button = kind[0] == 'b';
        int code = atoi(word(&line));
        put_u32(o, button ? 2 : 4); /* Button: u8, Key: u16 usage; then down */
        button ? put_u8(o, code) : put_u16(o, code);
        put_u8(o, !strcmp(word(&line), "down"));
    } else if (!strcmp(kind, "text")) {
        put_u32(o, 5); /* Text */
        put_str(o, line);
    } else if (!strcmp(kind, "edit")) {
        char *op = word(&line);
        int i = 0;
        while (i < 4 && strcasecmp(op, EDITS[i]))
            i++;
        if (i == 4)
            return -1;
        put_u32(o, 6); /* Edit: an EditOp, then an optional text */
        put_u32(o, i + 1);
        put_opt_str(o, *line ? line : NULL);
    } else
        return -1;
    return 0;
}
