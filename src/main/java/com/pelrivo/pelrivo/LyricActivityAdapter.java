/*
 * Shows lyric lines, drawing a line white when its checked flag is set and dimmed otherwise. The
 * list is static and shared by all instances. Binding clears the flag, so a line stays white only
 * until it is bound again without the flag being set anew.
 */
package com.pelrivo.pelrivo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class LyricActivityAdapter extends RecyclerView.Adapter<LyricActivityAdapter.LyricViewHolder> {
    public static ArrayList<LyricsModel> lyricAndTime;

    public LyricActivityAdapter(ArrayList<LyricsModel> lyricAndTime){
        this.lyricAndTime = lyricAndTime;
    }


    public class LyricViewHolder extends RecyclerView.ViewHolder {
        TextView lyricLine;

        public LyricViewHolder(View itemView) {
            super(itemView);
            lyricLine = itemView.findViewById(R.id.singleLyricLine);
        }
    }

    @NonNull
    @Override
    public LyricViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singlelyricitem, viewGroup, false);
        return new LyricViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull LyricViewHolder lyricViewHolder, int i) {
        lyricViewHolder.lyricLine.setText(lyricAndTime.get(i).getSingleLine());
        if(lyricAndTime.get(i).isChecked()){
            lyricViewHolder.lyricLine.setTextColor(lyricViewHolder.itemView.getResources().getColor(R.color.white));
            lyricAndTime.get(i).setChecked(false);
        }else{
            lyricViewHolder.lyricLine.setTextColor(lyricViewHolder.itemView.getResources().getColor(R.color.dimmedWhite));
        }

    }

    @Override
    public int getItemCount() {
        return lyricAndTime.size();
    }
}
