/*
 * Holds launcher settings read from a small JSON document: two link URLs, a status address, and
 * lists of images and news items. parse() finds each value with plain string searches instead of a
 * full JSON parser, so a key matches at its first occurrence in the given text, whatever its
 * nesting. createDefault() builds a config with the default status address and three built-in news
 * items but no images or links. Lists are exposed read-only, and fields are set only inside this
 * class.
 */
package com.nordevo.launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherConfig {

    /**
     * The built-in status address, unless the environment variable OBLIVION_PLAYER_COUNT_URL names
     * another.
     */
    static final String DEFAULT_PLAYER_COUNT_URL = System.getenv().getOrDefault(
            "OBLIVION_PLAYER_COUNT_URL", "http://203.0.113.10:13402/status");

    /**
     * Stays an empty string, not null, when the JSON lacks the key.
     */
    private String discordUrl = "";
    private String forumsUrl = "";
    /**
     * Starts at the default, so parse() keeps it when player_count_url is absent.
     */
    private String playerCountUrl = DEFAULT_PLAYER_COUNT_URL;
    /**
     * Filled only by parse(), and handed out only as unmodifiable views.
     */
    private final List<ImageEntry> images = new ArrayList<>();
    private final List<NewsItem> news = new ArrayList<>();

    public String getDiscordUrl() { return discordUrl; }
    public String getForumsUrl() { return forumsUrl; }
    public String getPlayerCountUrl() { return playerCountUrl; }
    public List<ImageEntry> getImages() { return Collections.unmodifiableList(images); }
    public List<NewsItem> getNews() { return Collections.unmodifiableList(news); }

    /** Embedded defaults */
    public static LauncherConfig createDefault() {
        LauncherConfig config = new LauncherConfig();
        config.playerCountUrl = DEFAULT_PLAYER_COUNT_URL;
        config.news.add(new NewsItem("March 2026", "Beta Launch Incoming!",
                "OblivionPS is gearing up for its official beta release. Custom bosses, "
                        + "unique content, and a fresh economy await. Stay tuned for the "
                        + "launch date and join our Discord to be the first to know!"));
        config.news.add(new NewsItem("March 2026", "What to Expect in Beta",
                "Ported Varlamore content, custom boss encounters, new items, "
                        + "and more. The beta will be an open test where your feedback "
                        + "shapes the server before full launch."));
        config.news.add(new NewsItem("Coming Soon", "Join the Community",
                "Jump into our Discord to meet the team, get sneak peeks at "
                        + "upcoming content, and secure your spot for day one of the beta."));
        return config;
    }

    /** Minimal JSON parser — no external dependencies */
    public static LauncherConfig parse(String json) {
        // A fresh config has no news, so parsed JSON never includes the built-in items from
        // createDefault().
        LauncherConfig config = new LauncherConfig();

        String discord = extractStringValue(json, "discord_url");
        if (discord != null) config.discordUrl = discord;

        String forums = extractStringValue(json, "forums_url");
        if (forums != null) config.forumsUrl = forums;

        String playerCount = extractStringValue(json, "player_count_url");
        if (playerCount != null) config.playerCountUrl = playerCount;

        // Parse images array
        for (String obj : extractObjectArray(json, "images")) {
            // Searching inside each extracted object string keeps one object's keys from matching
            // another's.
            String filename = extractStringValue(obj, "filename");
            String caption = extractStringValue(obj, "caption");
            // Entries without a filename are dropped; a missing caption becomes an empty string.
            if (filename != null) {
                config.images.add(new ImageEntry(filename, caption != null ? caption : ""));
            }
        }

        // Parse news array
        for (String obj : extractObjectArray(json, "news")) {
            String date = extractStringValue(obj, "date");
            String title = extractStringValue(obj, "title");
            String body = extractStringValue(obj, "body");
            // Title is the only required news field; a missing date or body becomes an empty
            // string.
            if (title != null) {
                config.news.add(new NewsItem(
                        date != null ? date : "",
                        title,
                        body != null ? body : ""));
            }
        }

        return config;
    }

    /** Extremely simple JSON string value extractor */
    static String extractStringValue(String json, String key) {
        // The first occurrence of the quoted key anywhere in the text wins, even one inside a
        // nested object.
        String search = "\"" + key + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx == -1) return null;

        int colonIdx = json.indexOf(':', keyIdx + search.length());
        if (colonIdx == -1) return null;

        int quote1 = json.indexOf('"', colonIdx + 1);
        if (quote1 == -1) return null;

        int quote2 = quote1 + 1;
        while (quote2 < json.length()) {
            char c = json.charAt(quote2);
            // A backslash skips itself and the next character, so an escaped quote does not end
            // the value; escapes are returned as written, not decoded.
            if (c == '\\') {
                quote2 += 2;
                continue;
            }
            if (c == '"') break;
            quote2++;
        }

        return json.substring(quote1 + 1, quote2);
    }

    /** Extract raw JSON object strings from a named array */
    private static List<String> extractObjectArray(String json, String arrayKey) {
        String search = "\"" + arrayKey + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx == -1) return Collections.emptyList();

        // The first '[' after the key is taken as the start of the array.
        int bracketOpen = json.indexOf('[', keyIdx);
        if (bracketOpen == -1) return Collections.emptyList();

        List<String> results = new ArrayList<>();
        // depth counts open braces, so only the array's top-level objects become results and
        // nested objects stay inside their parent's substring.
        int depth = 0;
        boolean inString = false;
        int objStart = -1;

        // Example: for [{"a":"}"},{"b":{"c":1}}] the results are {"a":"}"} and {"b":{"c":1}}; the
        // brace inside the string is skipped and the inner object stays part of the second.
        for (int i = bracketOpen; i < json.length(); i++) {
            char c = json.charAt(i);

            // Inside a string, a backslash skips the next character so an escaped quote does not
            // end it, and braces or brackets are ignored.
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
                continue;
            }

            if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth == 0) objStart = i;
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0 && objStart != -1) {
                    results.add(json.substring(objStart, i + 1));
                    objStart = -1;
                }
            } else if (c == ']' && depth == 0) {
                break;
            }
        }

        // If the text ends before the array closes, an object still left open is dropped.
        return results;
    }
}
