/*
 * Stand-in for the app's native core (libbwb.so), which is not in this repository: the work it
 * does on this machine's own files and network interfaces. The roots are the folders named in
 * BWB_ROOTS (separated by ':'), else the user's home folder.
 */
#include "bwb.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <arpa/inet.h>
#include <net/if.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

Strings local_roots(void)
{
    Strings s = {0, calloc(1, sizeof(char *))};
    const char *env = getenv("BWB_ROOTS");
    if (!env || !*env)
        env = getenv("HOME") ? getenv("HOME") : "/";
    char *copy = strdup(env), *rest = copy, *part;
    while ((part = strsep(&rest, ":"))) {
        if (!*part)
            continue;
        s.v = realloc(s.v, (s.n + 2) * sizeof(char *));
        s.v[s.n++] = strdup(part);
        s.v[s.n] = NULL;
    }
    free(copy);
    return s;
}

int is_root(const char *path)
{
    Strings roots = local_roots();
    int found = 0;
    for (int i = 0; i < roots.n; i++)
        found |= !strcmp(roots.v[i], path);
    strings_free(&roots);
    return found;
}

typedef struct {
    char *name;
    int dir;
    uint64_t size, mtime_ms;
} Entry;

static int by_name(const void *a, const void *b)
{
    return strcmp(((const Entry *)a)->name, ((const Entry *)b)->name);
}

int write_listing(Out *o, const char *dir, char **error)
{
    DIR *d = opendir(dir);
    if (!d) {
        *error = fmt("Can't open %s: %s", dir, strerror(errno));
        return -1;
    }
    Entry *e = NULL;
    int n = 0;
    struct dirent *de;
    while ((de = readdir(d))) {
        if (!strcmp(de->d_name, ".") || !strcmp(de->d_name, ".."))
            continue;
        char *full = fmt("%s/%s", dir, de->d_name);
        struct stat sb;
        if (stat(full, &sb) == 0) {
            e = realloc(e, (n + 1) * sizeof(Entry));
            e[n].name = strdup(de->d_name);
            e[n].dir = S_ISDIR(sb.st_mode);
            e[n].size = e[n].dir ? 0 : (uint64_t)sb.st_size;
            e[n].mtime_ms = (uint64_t)sb.st_mtim.tv_sec * 1000 + sb.st_mtim.tv_nsec / 1000000;
            n++;
        }
        free(full);
    }
    closedir(d);
    qsort(e, n, sizeof(Entry), by_name);
    put_u32(o, n);
    for (int i = 0; i < n; i++) { /* EntryView: name, dir, size, mtimeMs */
        put_str(o, e[i].name);
        put_u8(o, e[i].dir);
        put_u64(o, e[i].size);
        put_u64(o, e[i].mtime_ms);
        free(e[i].name);
    }
    free(e);
    return 0;
}

static char *bad_name(const char *name)
{
    if (!*name || !strcmp(name, ".") || !strcmp(name, ".."))
        return fmt("\"%s\" can't be a name.", name);
    if (strchr(name, '/'))
        return fmt("A name can't hold '/': %s", name);
    return NULL;
}

char *make_dir(const char *parent, const char *name)
{
    char *bad = bad_name(name);
    if (bad)
        return bad;
    char *path = fmt("%s/%s", parent, name);
    char *err = NULL;
    if (mkdir(path, 0777) != 0)
        err = errno == EEXIST ? fmt("%s is already there.", name) : fmt("Can't make %s: %s", name, strerror(errno));
    free(path);
    return err;
}

/* `to` is the new name, in the same folder. */
char *rename_entry(const char *path, const char *to)
{
    char *bad = bad_name(to);
    if (bad)
        return bad;
    const char *slash = strrchr(path, '/');
    char *target = slash ? fmt("%.*s/%s", (int)(slash - path), path, to) : strdup(to);
    char *err = NULL;
    struct stat sb;
    if (lstat(target, &sb) == 0)
        err = fmt("%s is already there.", to);
    else if (rename(path, target) != 0)
        err = fmt("Can't rename %s: %s", path, strerror(errno));
    free(target);
    return err;
}

char *copy_file(const char *src, const char *dst)
{
    int in = open(src, O_RDONLY);
    if (in < 0)
        return fmt("Can't read %s: %s", src, strerror(errno));
    int out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, 0666);
    if (out < 0) {
        char *err = fmt("Can't write %s: %s", dst, strerror(errno));
        close(in);
        return err;
    }
    char buf[65536];
    ssize_t n;
    char *err = NULL;
    while (!err && (n = read(in, buf, sizeof buf)) != 0) {
        if (n < 0 || write(out, buf, n) != n)
            err = fmt("Can't copy %s: %s", src, strerror(errno));
    }
    close(in);
    if (close(out) != 0 && !err)
        err = fmt("Can't write %s: %s", dst, strerror(errno));
    return err;
}

/* ---- the top-level functions ---- */

RustBuffer uniffi_bwb_fn_func_list_local(RustBuffer path, RustCallStatus *st)
{
    char *dir = take_str(path), *error = NULL;
    Out o = {0};
    if (write_listing(&o, dir, &error) != 0) {
        set_error(st, BWB_ERR_FILES, error);
        free(error);
    }
    free(dir);
    return out_done(&o);
}

RustBuffer uniffi_bwb_fn_func_local_roots(RustCallStatus *st)
{
    Strings roots = local_roots();
    Out o = {0};
    put_u32(&o, roots.n);
    for (int i = 0; i < roots.n; i++) { /* RootView: path, label (the folder's own name) */
        const char *slash = strrchr(roots.v[i], '/');
        put_str(&o, roots.v[i]);
        put_str(&o, slash && slash[1] ? slash + 1 : roots.v[i]);
    }
    strings_free(&roots);
    return out_done(&o);
}

RustBuffer uniffi_bwb_fn_func_mkdir_local(RustBuffer parent, RustBuffer name, RustCallStatus *st)
{
    char *p = take_str(parent), *n = take_str(name);
    char *err = make_dir(p, n);
    RustBuffer r = opt_str_buf(err);
    free(p), free(n), free(err);
    return r;
}

RustBuffer uniffi_bwb_fn_func_rename_local(RustBuffer path, RustBuffer to, RustCallStatus *st)
{
    char *p = take_str(path), *t = take_str(to);
    char *err = rename_entry(p, t);
    RustBuffer r = opt_str_buf(err);
    free(p), free(t), free(err);
    return r;
}

/* Interfaces that are up, other than loopback, once each: NetworkInterface {name, label}. */
RustBuffer uniffi_bwb_fn_func_network_interfaces(RustCallStatus *st)
{
    struct ifaddrs *all = NULL, *a;
    Out items = {0};
    Strings seen = {0, calloc(1, sizeof(char *))};
    if (getifaddrs(&all) == 0) {
        for (a = all; a; a = a->ifa_next) {
            if (!a->ifa_addr || !(a->ifa_flags & IFF_UP) || (a->ifa_flags & IFF_LOOPBACK))
                continue;
            int family = a->ifa_addr->sa_family;
            if (family != AF_INET && family != AF_INET6)
                continue;
            int known = 0;
            for (int i = 0; i < seen.n; i++)
                known |= !strcmp(seen.v[i], a->ifa_name);
            if (known)
                continue;
            char addr[INET6_ADDRSTRLEN] = "";
            const void *raw = family == AF_INET ? (const void *)&((struct sockaddr_in *)a->ifa_addr)->sin_addr
                                                : (const void *)&((struct sockaddr_in6 *)a->ifa_addr)->sin6_addr;
            inet_ntop(family, raw, addr, sizeof addr);
            seen.v = realloc(seen.v, (seen.n + 2) * sizeof(char *));
            seen.v[seen.n++] = strdup(a->ifa_name);
            seen.v[seen.n] = NULL;
            char *label = fmt("%s (%s)", a->ifa_name, addr);
            put_str(&items, a->ifa_name);
            put_str(&items, label);
            free(label);
        }
        freeifaddrs(all);
    }
    Out o = {0};
    put_u32(&o, seen.n);
    put_bytes(&o, items.data, items.len);
    free(items.data);
    strings_free(&seen);
    return out_done(&o);
}
