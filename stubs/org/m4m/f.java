package org.m4m;

/**
 * Stand-in for Media for Mobile's IProgressListener, under the names the code uses (f): a() started,
 * a(float) progress from 0 to 1, b() done, c() paused, d() stopped, a(Exception) failed.
 */
public interface f {
    void a();

    void a(float progress);

    void b();

    void c();

    void d();

    void a(Exception exception);
}
