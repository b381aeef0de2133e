/*
 * Stand-in for the remote catalog server that ShazamCatalog matches against: a small program on
 * the JDK's HTTP server and Gson, listening on this machine only. Start it with a port and a song
 * list (see the README). It signs each song's WAV with the SigX stand-in at start, and answers
 * POST /match, as the library's client sends it, in the JSON that the client's Gson models read:
 *   - a missing or blank bearer token: 401;
 *   - signature bytes it cannot read: exceptions with code sh.001; a duration outside 3 to 12 s: sh.002;
 *   - a match: the match, its song, store song and video resources, and meta with offset and skews;
 *   - no match under LONGEST_ASKED_MS: a retry asking for RETRY_STEP_MS more signature (at most
 *     LONGEST_ASKED_MS, which leaves a read buffer's room under 12 s), with no recording intermission;
 *   - no match at LONGEST_ASKED_MS or more: no retry, and an INTERMISSION_MS recording intermission.
 */
package com.sytavio.catalogserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sytavio.recognition.InvalidSignatureException;
import com.sytavio.recognition.Searcher;
import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;
import com.sytavio.sigx.SigX;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CatalogServer {
    private static final long MIN_DURATION_MS = 3_000;
    private static final long MAX_DURATION_MS = 12_000;
    private static final long RETRY_STEP_MS = 3_000;
    private static final long LONGEST_ASKED_MS = 11_000;
    private static final long INTERMISSION_MS = 3_000;

    /** One entry of the song list. */
    static final class Song {
        String wav;
        String shazamID;
        String title;
        String artist;
        String webUrl;
        String storeSongId;
        String storeUrl;
        String artworkUrl;
        Integer artworkWidth;
        Integer artworkHeight;
        List<String> genres;
        String contentRating;
        String isrc;
        String videoUrl;
    }

    private final Gson gson = new Gson();
    private final List<Song> songs;
    private final Searcher searcher;

    private CatalogServer(Path songList) throws Exception {
        try (Reader reader = Files.newBufferedReader(songList)) {
            songs = gson.fromJson(reader, new TypeToken<List<Song>>() {}.getType());
        }
        byte[][] signatures = new byte[songs.size()][];
        for (int i = 0; i < songs.size(); i++) {
            signatures[i] = sign(songList.toAbsolutePath().resolveSibling(songs.get(i).wav));
        }
        searcher = new Searcher(signatures, Searcher.Density.High);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: CatalogServer <port> <song list JSON>");
            System.exit(2);
        }
        CatalogServer catalog = new CatalogServer(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/match", exchange -> {
            try (exchange) {
                catalog.handle(exchange);
            }
        });
        server.start();
        System.out.println("Catalog server stand-in with " + catalog.songs.size() + " songs on http://localhost:" + args[0]);
    }

    /** Signs 16-bit mono PCM WAV audio. */
    private static byte[] sign(Path wav) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav.toFile())) {
            AudioFormat format = in.getFormat();
            if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleSizeInBits() != 16
                    || format.getChannels() != 1) {
                throw new IllegalArgumentException(wav + " is not 16-bit mono PCM");
            }
            byte[] pcm = in.readAllBytes();
            if (format.isBigEndian()) {
                for (int i = 0; i + 1 < pcm.length; i += 2) {
                    byte high = pcm[i];
                    pcm[i] = pcm[i + 1];
                    pcm[i + 1] = high;
                }
            }
            SigX sigX = new SigX(SigType.SINGLE_FILE, SampleRate.fromInt((int) format.getSampleRate()), SigOptions.DB);
            sigX.flow(pcm, pcm.length / 2);
            return sigX.getSignature();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        long duration = request.get("durationInMs").getAsLong();
        Searcher.Result result;
        try {
            String uri = request.getAsJsonObject("signature").get("uri").getAsString();
            result = searcher.search(Base64.getDecoder().decode(uri.substring(uri.indexOf(',') + 1)));
        } catch (InvalidSignatureException | IllegalArgumentException e) {
            reply(exchange, obj("results", obj("exceptions", List.of(obj("code", "sh.001")))));
            return;
        }
        if (duration < MIN_DURATION_MS || duration > MAX_DURATION_MS) {
            reply(exchange, obj("results", obj("exceptions", List.of(obj("code", "sh.002")))));
        } else if (result != null) {
            reply(exchange, match(songs.get((int) result.id), result));
        } else if (duration < LONGEST_ASKED_MS) {
            long retry = Math.min(duration + RETRY_STEP_MS, LONGEST_ASKED_MS);
            reply(exchange, obj("results", obj("matches", List.of(),
                    "retry", obj("retryInMilliseconds", retry, "recordingIntermissionInMilliseconds", 0))));
        } else {
            reply(exchange, obj("results", obj("matches", List.of(),
                    "retry", obj("recordingIntermissionInMilliseconds", INTERMISSION_MS))));
        }
    }

    private static Map<String, Object> match(Song song, Searcher.Result result) {
        String videoId = song.videoUrl == null ? null : song.storeSongId + "-video";
        Map<String, Object> resources = obj(
                "shazam-songs", obj("shazamSongs", obj(song.shazamID, obj(
                        "id", song.shazamID,
                        "type", "shazam-songs",
                        "attributes", obj("name", song.title, "artistName", song.artist, "shazamUrl", song.webUrl),
                        "relationships", obj("songs", obj("data", ids(song.storeSongId))),
                        "meta", obj("offsetInSeconds", result.offset_seconds, "speedSkew", result.tskew,
                                "frequencySkew", result.fskew)))));
        if (song.storeSongId != null) {
            resources.put("songs", obj("songs", obj(song.storeSongId, obj(
                    "id", song.storeSongId,
                    "attributes", obj("name", song.title, "artistName", song.artist, "url", song.storeUrl,
                            "genreNames", song.genres, "contentRating", song.contentRating, "isrc", song.isrc,
                            "artwork", obj("url", song.artworkUrl, "width", song.artworkWidth, "height", song.artworkHeight)),
                    "relationships", obj("music-videos", obj("data", ids(videoId)))))));
        }
        if (videoId != null) {
            resources.put("music-videos", obj("resourcesMusicVideos", obj(videoId, obj("attributes", obj("url", song.videoUrl)))));
        }
        return obj("results", obj("matches", List.of(obj("id", song.shazamID))), "resources", resources);
    }

    private static List<Object> ids(String id) {
        List<Object> ids = new ArrayList<>();
        if (id != null) ids.add(obj("id", id));
        return ids;
    }

    /** A JSON object of key and value pairs, leaving out null values. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void reply(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
