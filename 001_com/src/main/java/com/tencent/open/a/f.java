/*
 * Lazily created singleton behind static logging helpers: each helper passes a fixed numeric level
 * with tag, message and optional throwable to the instance, which always forwards the record to
 * e.a.b and also to its own b_4 when d.a.a(c.b, level) returns true. The first call after an
 * instance is created first emits a one-time header record at level 32, built from the utils e.b()
 * text plus an SDK version suffix. b() releases b_4 and clears the instance, so the next call
 * builds a fresh one and writes the header again.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f {

    protected a b_4;
    private static boolean d_3;
    public static f a_4;

    protected static final b c_3;

    static {
        // c_3 is built once in the static initializer from constants of c, the literal 10 and the
        // directory chosen by c(), and every instance passes this same object to its a
        // constructor.
        int i = c.m;
        long j = c.n;
        File file = c();
        c_3 = new b(file, i, c.g, c.h, c.c, c.i, 10, c.e, j);
    }

    public static f a() {
        if (a_4 == null) {
            synchronized (f.class) {
                if (a_4 == null) {
                    a_4 = new f();
                    d_3 = true;
                }
            }
        }
        return a_4;
    }

    private f() {
        this.b_4 = new a(c_3);
    }

    protected void a(int level, String tag, String msg, Throwable throwable) {
        // The header flag is cleared only after the header has gone out, so while e.b() returns
        // empty text every call retries it.
        if (d_3) {
            String str = com.tencent.open.utils.e.b();
            if (!TextUtils.isEmpty(str)) {
                str += " SDK_VERSION:" + "3.3.3.lite";
                if (this.b_4 == null) {
                    return;
                }
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
                this.b_4.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
                d_3 = false;
            }
        }
        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
        if (d.a.a(c.b, level)) {
            if (this.b_4 == null) {
                return;
            }
            this.b_4.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
        }
    }

    public static final void a(String tag, String msg) {
        a().a(1, tag, msg, null);
    }

    public static final void b(String tag, String msg) {
        a().a(2, tag, msg, null);
    }

    public static final void a(String tag, String msg, Throwable throwable) {
        a().a(2, tag, msg, throwable);
    }

    public static final void c(String tag, String msg) {
        a().a(4, tag, msg, null);
    }

    public static final void d(String tag, String msg) {
        a().a(8, tag, msg, null);
    }

    public static final void e(String tag, String msg) {
        a().a(16, tag, msg, null);
    }

    public static final void b(String tag, String msg, Throwable throwable) {
        a().a(16, tag, msg, throwable);
    }

    public static void b() {
        synchronized (f.class) {
            // a() is called first, so b() creates an instance if none existed, just before
            // releasing it.
            a().d();
            if (a_4 != null) {
                a_4 = null;
            }
        }
    }

    protected static File c() {
        File file = null;
        String str = c.d;
        boolean useExtra = false;
        try {
            d.c cVar = d.b.b();
            // External storage is used only when d.b.b() returns a non-null value whose c()
            // exceeds c.f; a null result or any throwable during the check falls back to the
            // directory from utils e.c().
            if (cVar != null && cVar.c() > c.f) {
                useExtra = true;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        if (useExtra) {
            file = new File(Environment.getExternalStorageDirectory(), str);
        } else {
            file = new File(com.tencent.open.utils.e.c(), str);
        }
        return file;
    }

    protected void d() {
        if (this.b_4 != null) {
            this.b_4.a();
            this.b_4.b();
            this.b_4 = null;
        }
    }

}
