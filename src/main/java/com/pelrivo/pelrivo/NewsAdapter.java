/*
 * Binds News items to rows. Each row gets the image loaded by Glide with the logo as a
 * placeholder, plus the headline, the date and the location. Tapping a row starts EventsDetail
 * with that item's fields as extras. The adapter reads the list passed to its constructor, which
 * the assignment keeps as the same object, not a copy.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Models.News;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * The empty list set here is always replaced by the constructor's argument.
     */
    ArrayList<News> newsList = new ArrayList<>();

    public NewsAdapter(ArrayList<News> newsList) {
        this.newsList = newsList;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView headline;
        TextView date;
        TextView location;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.newsImage);
            headline = itemView.findViewById(R.id.newsHeadline);
            date = itemView.findViewById(R.id.newsDate);
            location = itemView.findViewById(R.id.newsLocation);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        // Glide ties the load to the item view's context. Starting a new load into a recycled
        // row's ImageView replaces the load made for its previous item.
        Glide.with(holder.itemView.getContext())
                .load(newsList.get(position).getImageUrl())
                .placeholder(R.drawable.pelrivo_logo2)
                .into(holder.image);
        holder.headline.setText(newsList.get(position).getNewsHeadline());
        // Keeps only the text before the first "T", so a combined date-time value shows just its
        // date part; a value with no "T" shows in full.
        holder.date.setText(newsList.get(position).getNewsDate().split("T")[0]);
        holder.location.setText(newsList.get(position).getNewsLocation());
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_news_item, parent, false);
        final NewsViewHolder holder = new NewsViewHolder(view);
        // Attached once per holder; the position is read at click time so that a recycled holder
        // opens the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                News news = newsList.get(holder.getAdapterPosition());
                Intent intent = new Intent(v.getContext(), EventsDetail.class);
                // EventsDetail receives the item under these keys, so they and the keys it reads
                // must agree. The description travels as "news_subtitle".
                intent.putExtra("news_headline", news.getNewsHeadline());
                intent.putExtra("news_subtitle", news.getNewDescription());
                intent.putExtra("news_location", news.getNewsLocation());
                // The same date trim as in the list row.
                intent.putExtra("time_date", news.getNewsDate().split("T")[0]);
                intent.putExtra("news_image", news.getImageUrl());
                v.getContext().startActivity(intent);
            }
        });
        return holder;
    }
}
