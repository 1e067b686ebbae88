// Stand-in for the video cache library's cache file namer.
package a.d.a.p;

public final class e {
}
