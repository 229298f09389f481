// Backend stand-in: documents (a PDF split into segments with its ".manlist", page images with their ".gkp"),
// the access-URL resolver, and the media files the data names (stubs/server/media), with byte ranges for resumed downloads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfRoutes {

    static void register(BackendServer s) {
        JsonObject documents;
        try {
            documents = BackendServer.load("pdfs.json").getAsJsonObject("documents");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The segments of a PDF: base address, file names, page and segment counts.
        s.on("GET", "media/([\\w.-]+)\\.manlist", false, r -> {
            JsonObject doc = documents.getAsJsonObject(r.match.group(1));
            if (doc == null || !doc.has("segments")) {
                return BackendServer.status(404, "Not found.");
            }
            JsonArray segments = doc.getAsJsonArray("segments");
            return BackendServer.ok(BackendServer.obj("pre", s.host() + "media", "detail", segments,
                    "total_pages", doc.get("total_pages").getAsInt(), "pdf_count", segments.size()));
        });
        // The page images of a converted PDF.
        s.on("GET", "media/([\\w.-]+)\\.gkp", true, r -> {
            JsonObject doc = documents.getAsJsonObject(r.match.group(1));
            if (doc == null || !doc.has("pages")) {
                return BackendServer.status(404, "Not found.");
            }
            JsonArray detail = new JsonArray();
            for (JsonElement page : doc.getAsJsonArray("pages")) {
                detail.add(BackendServer.obj("fn", page.getAsString()));
            }
            JsonObject gkp = BackendServer.obj("pre", s.host() + "media");
            gkp.add("detail", detail);
            JsonObject answer = new JsonObject();
            answer.add("gkp", gkp);
            return BackendServer.ok(answer);
        });
        // Resolves a document address to the one it can be read at.
        s.on("GET", "util/accessurl/", true, r -> {
            String media = s.host() + "media";
            String url = r.q("url");
            String name = url == null || !url.startsWith(media + "/") ? null : url.substring(media.length() + 1);
            if (name == null || !documents.has(name)) {
                return BackendServer.status(404, "Not found.");
            }
            return BackendServer.ok(BackendServer.obj("detail", BackendServer.obj("url", media + "/" + name)));
        });
        s.on("GET", "media/([\\w.-]+)", false, r -> {
            String name = r.match.group(1);
            // A converted video is asked for under its source name plus ".gkpmp4".
            if (name.endsWith(".gkpmp4")) {
                name = name.substring(0, name.length() - ".gkpmp4".length());
            }
            File f = new File(new File(BackendServer.dir(), "media"), name);
            if (!f.isFile()) {
                return null;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            String type = MediaRoutes.type(name);
            String range = r.headers.getFirst("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
            if (m != null && m.find()) {
                long from = Long.parseLong(m.group(1));
                if (from >= data.length) {
                    return BackendServer.bytes(416, new byte[0], type);
                }
                return BackendServer.bytes(206, Arrays.copyOfRange(data, (int) from, data.length), type);
            }
            return BackendServer.bytes(200, data, type);
        });
    }
}
