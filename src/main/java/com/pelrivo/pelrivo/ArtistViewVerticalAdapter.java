/*
 * Shows one artist's tracks (`Music` items) as rows with album art, title, album name, duration
 * and a source marker. Tapping a row does three things: it records the choice through
 * `StorageUtil`, moves the gradient highlight from the previously highlighted row to the tapped
 * one, and broadcasts an intent to start playback. Binding brings the highlight back on the row
 * whose music id matches the currently playing track, but only while the persistent follower tab
 * is "artists" and the album highlighter is not "yes". The click handler and `onBindViewHolder`
 * both use `highlightedPosition` to decide which row to clear next.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ArtistViewVerticalAdapter extends RecyclerView.Adapter<ArtistViewVerticalAdapter.ArtistViewVerticalAdapterViewHolder> {


    /**
     * The list object passed to the constructor is kept as is and read directly by `getItemCount`
     * and `onBindViewHolder`.
     */
    private ArrayList<Music> musicList;
    /**
     * Replaced with a new `StorageUtil` on every bind.
     */
    StorageUtil storage;
    /**
     * -1 marks that no row has been highlighted yet. It is updated by both a tap and a bind of the
     * playing track.
     */
    private Integer highlightedPosition=-1;


    public ArtistViewVerticalAdapter(ArrayList<Music> musicList){

        this.musicList=musicList;
    }


    public static class ArtistViewVerticalAdapterViewHolder extends RecyclerView.ViewHolder{

        ImageView albumArtView;
        TextView titleView;
        TextView albumNameView;
        TextView durationView;
        ImageView sourceIndicatorView;

        public ArtistViewVerticalAdapterViewHolder( View itemView) {
            super(itemView);

            // Both fonts are loaded from assets each time a holder is created, then applied to the
            // title and album labels.
            Typeface sansBold= Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/sanssb__.ttf");
            Typeface alegrey= Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/AlegreyaSans-Medium.ttf");


            albumArtView=itemView.findViewById(R.id.singleArtistViewVerticalImage);
            titleView=itemView.findViewById(R.id.singleArtistViewVerticalSongName);
            titleView.setTypeface(sansBold);
            albumNameView=itemView.findViewById(R.id.singleArtistViewVerticalAlbumName);
            albumNameView.setTypeface(alegrey);
            durationView=itemView.findViewById(R.id.singleArtistViewVerticalTime);
            ImageView optionsView=itemView.findViewById(R.id.singleArtistViewVerticalOptions);
            // Shown only for tracks whose source is "pelrivo"; see the end of `onBindViewHolder`.
            sourceIndicatorView=itemView.findViewById(R.id.pelrivoSongNotifierArtist);

        }
    }


    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @NonNull
    @Override
    public ArtistViewVerticalAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view=LayoutInflater.from(parent.getContext()).
                inflate(R.layout.singleartistviewverticalitem,parent,false);

        ArtistViewVerticalAdapterViewHolder holder=new ArtistViewVerticalAdapterViewHolder(view);

        // The listener is attached once per holder. It reads `holder.getAdapterPosition()` when
        // the click happens, so it gets the row's current position rather than its position at
        // creation.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //******* First untag an album item
                new StorageUtil(v.getContext().getApplicationContext()).setArtistAlbumHighlighter("no");

                // Stores the tapped row's adapter position as the global follower music number.
                new StorageUtil(v.getContext().getApplicationContext()).storeGlobalFollowerMusicNumber(holder.getAdapterPosition());
                //Store the currently visible item as the Global one
                new StorageUtil(v.getContext()).storePersistentGlobalFollowerTab("artists");
                // Copies the current global follower item into its persistent slot, next to the
                // "artists" tab stored just above.
                new StorageUtil(v.getContext()).storePersistentGlobalFollowerItem(new StorageUtil(v.getContext()).loadGlobalFollowerItem());

                // clear the highlight of the previously active music
                if(ArtistViewActivity.verticalRecyclerView!=null){
                    // The lookup returns null when the old row is not attached, for example when
                    // it is scrolled off. Nothing is cleared then, and the row gets a transparent
                    // background on its next bind if the playing track differs.
                    if(ArtistViewActivity.verticalRecyclerView.findViewHolderForAdapterPosition(highlightedPosition)!=null){
                        ArtistViewActivity.verticalRecyclerView.findViewHolderForAdapterPosition(highlightedPosition).itemView
                                .setBackground(ArtistViewActivity.verticalRecyclerView.findViewHolderForAdapterPosition(highlightedPosition).itemView.getResources().
                                        getDrawable(R.drawable.transparent));

                    }
                }

                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));

                //******* Send broadcast to start music
                Intent broadCastNewAudio=new Intent("com.sheklla.newAudio#12123434");
                // Playback is started by whatever receiver listens for this action; the adapter
                // only sends the broadcast.
                v.getContext().sendBroadcast(broadCastNewAudio);

                // Save the position, to avoid untagging of item
                highlightedPosition=holder.getAdapterPosition();


            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewVerticalAdapterViewHolder holder, int position) {

        // Uses the application context, so the helper does not hold on to the row's context.
        storage=new StorageUtil(holder.itemView.getContext().getApplicationContext());
        // Glide shows the logo placeholder until the album art URI loads.
        Glide.with(holder.itemView.getContext()).load(Uri.parse(musicList.get(position).getAlbum_art()))
                .placeholder(R.drawable.pelrivo_logo2)
                .into(holder.albumArtView);
        holder.titleView.setText(musicList.get(position).getTitle());
        holder.albumNameView.setText(musicList.get(position).getAlbum());
        holder.durationView.setText(musicList.get(position).getMusicDuration());


        // ******** set current active track as selected;if any*********
        if(storage.getCurrentlyPlayingMusic()!=null){
            // All three conditions must hold: the row's music id equals the playing track's id,
            // the persistent tab is "artists", and the album highlighter is not "yes".
            if((musicList.get(position).getMusic_id().equals(storage.getCurrentlyPlayingMusic().getMusic_id()))
                    &&( storage.loadPersistentGlobalFollowerTab().equals("artists")) &&
                    !(storage.getArtistAlbumHighlighter()).equals("yes")){
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // Remembers this row so the next tap can clear its gradient.
                highlightedPosition=holder.getAdapterPosition();

            }
            else{
                // A recycled holder may still carry the gradient from an earlier row, so it is set
                // back to transparent here.
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
            }
        }

        if((musicList.get(position).getMusicSource()).equals("pelrivo")){
            holder.sourceIndicatorView.setVisibility(View.VISIBLE);
        }

        else{
            // INVISIBLE rather than GONE keeps the indicator's space, so row layout stays aligned.
            holder.sourceIndicatorView.setVisibility(View.INVISIBLE);
        }




    }
}
