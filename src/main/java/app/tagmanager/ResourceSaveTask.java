/*
 * Runnable that serializes an m2 resource and writes it over the storage's resource file.
 * ContainerLoadResult.saveResource queues it on the storage executor, and ResourceLoadTask reads
 * the same file back.
 */
package app.tagmanager;

import a.g.a.b.h.g.v7;
import app.tagmanager.i1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ResourceSaveTask implements Runnable {
    public final ResourceStorage storage;
    public final a.g.a.b.h.g.m2 resource;

    public ResourceSaveTask(ResourceStorage storage, a.g.a.b.h.g.m2 resource) {
        this.storage = storage;
        this.resource = resource;
    }

    @Override
    public final void run() {
        File file = storage.getResourceFile();
        FileOutputStream outputStream;
        try {
            // Opening truncates any earlier copy; if the file cannot be opened, the save is
            // dropped without any callback.
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException ex) {
            int ignored = i1.a.a;
            return;
        }
        try {
            int serializedSize = resource.a();
            // The buffer length comes from resource.a(), and v7.a fills exactly that many bytes.
            byte[] serialized = new byte[serializedSize];
            v7.a(resource, serialized, serializedSize);
            outputStream.write(serialized);
        } catch (IOException ioException) {
            int ignored = i1.a.a;
            // Deleting the partly written file means a later ResourceLoadTask finds no file and
            // reports 1, rather than parsing truncated bytes.
            file.delete();
        } finally {
            try {
                outputStream.close();
            } catch (IOException closeException) {
                int ignored = i1.a.a;
            }
        }
    }
}
