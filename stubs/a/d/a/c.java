// Stand-in for the video cache library's settings: where and how much to cache.
package a.d.a;

import java.io.File;

public final class c {
    public final File cacheRoot;
    public final a.d.a.p.e fileNameGenerator;
    public final a.d.a.p.f diskUsage;
    public final a.d.a.q.a_2 sourceInfoStorage;

    public c(File cacheRoot, a.d.a.p.e fileNameGenerator, a.d.a.p.f diskUsage, a.d.a.q.a_2 sourceInfoStorage) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.sourceInfoStorage = sourceInfoStorage;
    }
}
