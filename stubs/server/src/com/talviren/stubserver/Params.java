package com.talviren.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of one request, gathered from the query string and from the body: an
 * application/x-www-form-urlencoded form, a multipart/form-data form (its file parts are kept as
 * {@link Upload}s), or, for a body of any other type, the raw bytes as one file.
 */
final class Params {

    /** One uploaded file: the name the client gave (may be null) and its bytes. */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private Upload rawBody;

    static Params read(String rawQuery, String contentType, InputStream body) throws IOException {
        Params p = new Params();
        if (rawQuery != null) {
            p.parseForm(rawQuery);
        }
        byte[] bytes = body.readAllBytes();
        if (bytes.length == 0) {
            return p;
        }
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            p.parseForm(new String(bytes, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = attribute(contentType, "boundary");
            if (boundary == null) {
                throw new IOException("multipart body without a boundary");
            }
            p.parseMultipart(bytes, boundary);
        } else {
            p.rawBody = new Upload(null, contentType, bytes);
        }
        return p;
    }

    String get(String name) {
        return values.get(name);
    }

    Upload file(String name) {
        return files.get(name);
    }

    /** The body when it was neither a form nor multipart (a single file sent as is), or null. */
    Upload rawBody() {
        return rawBody;
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IOException("multipart body without its boundary");
        }
        pos += delimiter.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos = skipLineEnd(body, pos);
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                throw new IOException("multipart part without headers");
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                throw new IOException("multipart part without an end");
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            addPart(headers, data);
            pos = dataEnd + nextDelimiter.length;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String fileName = null;
        String partType = null;
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                partType = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new Upload(fileName, partType, data));
        } else {
            values.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** Reads attr="value" or attr=value out of a header line; null when absent. */
    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int pos) {
        if (pos < b.length && b[pos] == '\r') {
            pos++;
        }
        if (pos < b.length && b[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
