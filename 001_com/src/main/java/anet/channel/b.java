/*
 * Holds process-wide switches and limits as static fields, each read and written through a paired
 * getter and setter; most fields are volatile, so a write on one thread is seen by later reads on
 * others. The one method with real logic, a(String), parses a JSON array of per-host entries. Each
 * entry registers a ConnProtocol for its host in the strategy table, and entries flagged
 * isKeepAlive are also handed to k.a().
 */
package anet.channel;

import android.text.TextUtils;

import anet.channel.strategy.ConnProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class b {
    private static volatile boolean b_4 = false;
    private static volatile boolean c = true;
    private static volatile boolean d = true;
    private static volatile boolean e = true;
    private static volatile boolean f_3 = false;
    private static volatile boolean g = false;
    /**
     * Defaults to 12 hours in milliseconds (43,200,000); read by i() and replaced by a(long),
     * which applies no range check.
     */
    private static volatile long h = 12 * 60 * 60 * 1000;// 12h

    private static volatile boolean i = true;

    private static volatile boolean j = true;

    /**
     * Unlike most fields here, k_2 and l are not volatile, so a value written on one thread may
     * not become visible to reads on another.
     */
    private static boolean k_2 = true;

    private static boolean l = false;

    private static volatile boolean m_3 = false;

    private static volatile boolean n = true;

    private static volatile boolean o = true;

    /**
     * Starts at 10000, which is also the ceiling that a(int) enforces.
     */
    private static volatile int p = 10000;

    public static boolean a() {
        return b_4;
    }

    public static void a(boolean value) {
        b.b_4 = value;
    }

    public static void b(boolean value) {
        b.c = value;
    }

    public static boolean b() {
        return c;
    }

    public static boolean c() {
        return d;
    }

    public static void c(boolean value) {
        b.d = value;
    }

    public static boolean d() {
        return e;
    }

    public static void d(boolean value) {
        b.e = value;
    }

    public static void e(boolean value) {
        b.f_3 = value;
    }

    public static boolean e() {
        return f_3;
    }

    public static boolean f() {
        return g;
    }

    public static void f(boolean value) {
        b.g = value;
    }

    /**
     * Expects a JSON array of objects with string keys host, protocol, rtt and publicKey and a
     * boolean isKeepAlive; does nothing unless f.b() is true and list is non-empty.
     */
    public static void a(final String list) {
        if (!f.b()) {
            return;
        }
        if (TextUtils.isEmpty(list)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(list);
            int N = array.length();
            for (int i = 0; i < N; i++) {
                JSONObject strategy = array.getJSONObject(i);
                String host = strategy.getString("host");
                // A host that fails this check ends the whole loop, so later entries are skipped
                // while earlier ones stay registered.
                if (!anet.channel.strategy.utils.b.c(host)) {
                    return;
                }
                String protocol = strategy.getString("protocol");
                String strRtt = strategy.getString("rtt");
                String publicKey = strategy.getString("publicKey");
                // The protocol, rtt and publicKey strings are combined into one ConnProtocol and
                // stored under the host before the keep-alive flag is read.
                anet.channel.strategy.m.a().a(host, ConnProtocol.valueOf(protocol, strRtt, publicKey));
                boolean keepAlive = strategy.getBoolean("isKeepAlive");
                // Only entries whose isKeepAlive is true reach k.a(); a missing or non-boolean
                // value throws instead.
                if (keepAlive) {
                    k.a().a(m.a(host, true, false, null, null, null));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static boolean g() {
        return i;
    }

    public static void g(boolean value) {
        b.i = value;
    }

    public static boolean h() {
        return j;
    }

    public static void h(boolean value) {
        b.j = value;
    }

    public static long i() {
        return h;
    }

    public static void a(long value) {
        b.h = value;
    }

    /**
     * NOT thread safe.
     */
    public static boolean j() {
        return k_2;
    }

    /**
     * NOT thread safe.
     */
    public static void i(boolean value) {
        b.k_2 = value;
    }

    /**
     * NOT thread safe.
     */
    public static boolean k() {
        return l;
    }

    /**
     * NOT thread safe.
     */
    public static void j(boolean value) {
        b.l = value;
    }

    public static boolean l() {
        return m_3;
    }

    public static void k(boolean value) {
        b.m_3 = value;
    }

    public static boolean m() {
        return n;
    }

    public static void l(boolean value) {
        b.n = value;
    }

    public static boolean n() {
        return o;
    }

    public static void m(boolean value) {
        b.o = value;
    }

    public static int o() {
        return p;
    }

    /**
     * Clamps to the range 0 to 10000: -5 becomes 0, 25000 becomes 10000 and 300 is kept as is.
     */
    public static void a(int count) {
        if (count < 0) {
            count = 0;
        }
        p = count > 10000 ? 10000 : count;
    }

    /**
     * Java keeps field and method names apart, so this constant can share the name a with the
     * overloaded a methods.
     */
    public static final String a = "NEXT_LAUNCH_FORBID";
}
