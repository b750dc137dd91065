// Stand-in for the app's server (not to be had): the files under /files/ that the server hands out. An uploaded
// file (avatar, shared-space photo, feedback picture) answers its kept bytes; a picture that a row of the state
// names (parks, goods, merchants, shared spaces, redeemed codes ...) answers a PNG drawn here in a colour of its
// path; a published app version answers a small archive. Paths that nothing hands out answer 404. Activity
// pictures and car logos keep their own routes (HomeRoutes, CarRoutes).
package com.dratavik.parkingwe.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class FileRoutes {

    private FileRoutes() {
    }

    public static void register(TestServer server) {
        server.folderRoute("/files/", FileRoutes::file);
    }

    static Object file(Request req, ServerState state) throws IOException {
        String path = TestServer.routePath(req.path());
        byte[] uploaded = state.file(path);
        if (uploaded != null) {
            return new TestServer.Body(path.endsWith(".png") ? "image/png" : "image/jpeg", uploaded);
        }
        if (!state.refersTo(path)) {
            return null;
        }
        if (path.endsWith(".apk")) {
            return new TestServer.Body("application/vnd.android.package-archive", archive(path));
        }
        return picture(path);
    }

    /** A PNG of one colour, square for codes, otherwise wide. */
    static byte[] picture(String path) throws IOException {
        int width = 120;
        int height = path.contains("/qr_") ? 120 : 80;
        int color = 0x808080 | (path.hashCode() & 0x7F7F7F);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A zip archive naming the file it stands for (no app inside, so the app's signature check refuses it). */
    private static byte[] archive(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("stand-in for " + path + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
