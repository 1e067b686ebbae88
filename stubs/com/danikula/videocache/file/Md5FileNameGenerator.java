// Stand-in for AndroidVideoCache's cache file namer (com.danikula:videocache, not served).
package com.danikula.videocache.file;

public final class Md5FileNameGenerator {
}
