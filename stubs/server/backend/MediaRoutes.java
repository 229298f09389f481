// Backend stand-in: the media files the data names (stubs/server/media) and the files the app uploads
// (util/upload/, multipart with fields "type" and "file"), served by name under media/.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class MediaRoutes {

    /** Uploaded files by name. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger lastUpload = new AtomicInteger();

    static void register(BackendServer s) {
        MediaRoutes m = new MediaRoutes();
        s.on("GET", "media/([\\w.-]+)", false, r -> {
            String name = r.match.group(1);
            byte[] data = m.uploads.get(name);
            // the files of stubs/server/media are PdfRoutes' answer
            return data == null ? null : BackendServer.bytes(200, data, type(name));
        });
        s.on("POST", "util/upload/", true, r -> {
            byte[] file = filePart(r.raw);
            if (file == null) {
                return BackendServer.status(400, "No file.");
            }
            String name = "upload" + m.lastUpload.incrementAndGet() + "_" + fileName(r.raw);
            m.uploads.put(name, file);
            return BackendServer.ok(BackendServer.obj("url", s.host() + "media/" + name));
        });
    }

    static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                : "application/octet-stream";
    }

    /** The bytes of the part named "file" of a multipart body (its boundary is the body's first line). */
    static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        int part = text.indexOf("name=\"file\"");
        if (eol < 0 || part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + text.substring(0, eol), start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }

    static String fileName(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int i = text.indexOf("filename=\"");
        String name = i < 0 ? "file" : text.substring(i + 10, text.indexOf('"', i + 10));
        return name.replaceAll("[^\\w.-]", "_");
    }
}
