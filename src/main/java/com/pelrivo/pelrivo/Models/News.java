/*
 * A plain holder for one news item. NewsActivity fills it from each element of the events JSON,
 * and NewsAdapter reads it to show a row and to start EventsDetail. Every field is a String kept
 * exactly as received.
 */
package com.pelrivo.pelrivo.Models;

public class News {
    private String newsHeadline;
    /**
     * Holds the raw "event_time_date" text; NewsAdapter shows only the part before the first "T".
     */
    private String newsDate;
    private String imageUrl;
    /**
     * Filled from the event's "description" field and passed on to EventsDetail as the
     * "news_subtitle" extra.
     */
    private String newDescription;
    private String newsLocation;

    public News() {

    }

    public String getNewsHeadline() {
        return newsHeadline;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public String getNewsLocation() {
        return newsLocation;
    }

    public void setNewsHeadline(String newsHeadline) {
        this.newsHeadline = newsHeadline;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNewDescription(String newDescription) {
        this.newDescription = newDescription;
    }

    public void setNewsLocation(String newsLocation) {
        this.newsLocation = newsLocation;
    }
}
