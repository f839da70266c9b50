package com.nordevo.launcher;

/**
 * Date, title and body of one news card; date and body are empty rather than null when parsed.
 */
public class NewsItem {
    public final String date;
    public final String title;
    public final String body;

    /**
     * Values are stored as given; empty date and body for missing fields come from the parser, not
     * from here.
     */
    public NewsItem(String date, String title, String body) {
        this.date = date;
        this.title = title;
        this.body = body;
    }
}
