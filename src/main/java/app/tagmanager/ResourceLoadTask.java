/*
 * Runnable that loads a stored resource for a ResourceStorage and reports the outcome only through
 * the storage's callback. It first calls callback.a(). It reports 1 without reading anything when
 * c2 is previewing this resource name or the file is absent. If the file's bytes parse into an m2,
 * it passes that object on. Read and parse failures report 2. The callback must be set on the
 * storage before the task runs.
 */
package app.tagmanager;

import a.g.a.b.h.g.v7;
import app.tagmanager.c2;
import app.tagmanager.i1;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ResourceLoadTask implements Runnable {
    public final ResourceStorage storage;

    public ResourceLoadTask(ResourceStorage storage) {
        this.storage = storage;
    }

    @Override
    public final void run() {
        // The check comes first because every outcome below is delivered only through the
        // callback.
        if (storage.callback == null) {
            throw new IllegalStateException("Callback must be set before execute");
        }
        storage.callback.a();
        int ignored = i1.a.a;
        // Same mode test as ContainerLoadResult.isPreviewOfContainer, with resourceName as the
        // container id; a match skips the saved file.
        if ((c2.a().a_5 == c2.a_2.CONTAINER ||
                c2.a().a_5 == c2.a_2.CONTAINER_DEBUG) &&
                storage.resourceName.equals(c2.a().b)) {
            storage.callback.a(1);
            return;
        }
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(storage.getResourceFile());
        } catch (FileNotFoundException fileNotFoundException) {
            ignored = i1.a.a;
            storage.callback.a(1);
            return;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            a.g.a.b.d.l.u.a_2.a(fileInputStream, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            a.g.a.b.h.g.m2 resource = new a.g.a.b.h.g.m2();
            v7.a(resource, byteArray);

            // A parsed m2 with neither d nor e set is thrown as IllegalArgumentException, which
            // the catch below turns into code 2.
            if (resource.d == null && resource.e == null) {
                throw new IllegalArgumentException("Resource and SupplementedResource are NULL.");
            }

            storage.callback.a(resource);
        } catch (IOException ioException) {
            storage.callback.a(2);
            ignored = i1.a.a;
        } catch (IllegalArgumentException illegalArgumentException) {
            storage.callback.a(2);
            ignored = i1.a.a;
        } finally {
            // The stream is closed on every path once it has opened, including parse failures; a
            // failed close only reaches the empty log branch.
            try {
                fileInputStream.close();
            } catch (IOException ioException) {
                ignored = i1.a.a;
            }
        }
        ignored = i1.a.a;
    }
}
