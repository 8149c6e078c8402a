package com.pelrivo.pelrivo.Models;

public class News {
    private String newsHeadline;
    private String newsDate;
    private String imageUrl;
    private String newDescription;

    public News() {

    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getImageUrl() {
        return imageUrl;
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
}
