/*
 * Shows genre names and narrows them by a search term. Both lists are static, so every instance
 * and the Genres fragment share them. genreLists holds all genres and filteredGenres the ones on
 * screen, and each published filter result replaces filteredGenres. A click stores the clicked
 * genre's index in the full list, not its row position, and then opens SingleGenreActivity.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class GenreListAdapter extends RecyclerView.Adapter<GenreListAdapter.GenreViewHolder> implements Filterable {
    public static ArrayList<GenreList> filteredGenres;
    public static ArrayList<GenreList> genreLists;

    public GenreListAdapter(ArrayList<GenreList> genreLists){
        this.genreLists = genreLists;
        // Starts as a copy of the full list, so every genre is shown before any search.
        filteredGenres = new ArrayList<>(genreLists);
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singlegenreitem, viewGroup, false);
        final GenreViewHolder holder = new GenreViewHolder(itemLayout);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guards against NO_POSITION and against a position past the end of the filtered
                // list after it has shrunk.
                if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < filteredGenres.size()) {
                    // indexOf matches by identity, since GenreList has no equals, and finds the
                    // genre because filtered lists hold the same objects. Example: with Jazz, Pop,
                    // Rock and filter "o" showing Pop and Rock, a click on row 1 stores 2.
                    new StorageUtil(view.getContext().getApplicationContext()).storeGlobalFollowerItem(genreLists.indexOf(filteredGenres.get(holder.getAdapterPosition())));
                    Intent i = new Intent(view.getContext(), SingleGenreActivity.class);
                    view.getContext().startActivity(i);
                }

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder genreViewHolder, final int i) {
        genreViewHolder.genreName.setText(filteredGenres.get(i).getGenreName());
    }

    @Override
    public int getItemCount() {
        return filteredGenres.size();
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filteredQuery = constraint.toString();
            ArrayList<GenreList> shownGenres;
            // An empty query shows the full list object itself, not a copy.
            if(filteredQuery.isEmpty()){
                shownGenres = genreLists;
            }else{
                ArrayList<GenreList> genresFiltered = new ArrayList<>();
                for (GenreList genredata : genreLists){
                    // A genre matches when the query appears anywhere in its name, ignoring case
                    // on both sides.
                    if(genredata.getGenreName().toLowerCase().contains(filteredQuery.toLowerCase())){
                        genresFiltered.add(genredata);
                    }
                }
                shownGenres = genresFiltered;
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = shownGenres;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Set only here, on the UI thread, because performFiltering runs on a worker thread.
            filteredGenres = (ArrayList<GenreList>) results.values;
            // The whole list is redrawn, since the result may differ in every row.
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }


    public class GenreViewHolder extends RecyclerView.ViewHolder {
        TextView genreName;

        public GenreViewHolder(View itemView) {
            super(itemView);
            Typeface alegreyaTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/AlegreyaSans-Medium.ttf");

            genreName = itemView.findViewById(R.id.singleGenreItemGenreName);
            genreName.setTypeface(alegreyaTypeface);
        }
    }
}
