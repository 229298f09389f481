// Backend stand-in: the media files the data names (stubs/server/media), served with byte ranges for resumed downloads.
package backend;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfRoutes {

    static void register(BackendServer s) {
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
            String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "video/mp4";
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
