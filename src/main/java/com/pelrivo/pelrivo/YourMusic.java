/*
 * Main screen of the app after sign-in: a six-tab pager (store, playlists, songs, albums, artists,
 * genres), a search bar, a mini player and a drop-down top-sheet drawer. onCreate first routes the
 * user away when needed: to the intro on a fresh install or without storage permission, and to
 * login when signed out. It then subscribes to the messaging topic once, starts the music service
 * and wires the views. The currently selected tab is kept as a string in StorageUtil, and that
 * string decides both the search hint and which pager fragment receives search text. The player is
 * driven only by broadcasts carrying an "operationRequest" extra, and service updates come back
 * through newInfoReceiver, which is registered in onResume and unregistered in onPause. The cart
 * total lives in the static count field so that other screens can change it through updateCart.
 */
package com.pelrivo.pelrivo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelrivo.pelrivo.Adapters.DrawerAdapter;
import com.pelrivo.pelrivo.Components.CustomDialogAlert;
import com.pelrivo.pelrivo.Components.SpacesItemDecoration;
import com.pelrivo.pelrivo.Localization.LocaleHelper;
import com.pelrivo.pelrivo.app_intro.AppIntroActivity;
import com.pelrivo.pelrivo.login_signup.LoginActivity;
import com.pelrivo.pelrivo.store.CheackoutActivity;
import com.pelrivo.pelrivo.store.StoreViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.nikartm.support.ImageBadgeView;

/**
 * Several members are public static, such as backgroundImage, viewPager and count, so other
 * classes can reach them without holding this activity instance.
 */
public class YourMusic extends AppCompatActivity {
    private ImageView miniPlayerPrev;
    private ImageView miniPlayerNext;
    private ImageView miniPlayerImage;
    /**
     * Assigned only in serviceConnection.onServiceConnected from the service's LocalBinder;
     * serviceBound records whether that reference is current.
     */
    private shekllaMusicService musicService;
    private ImageView miniPlayerPelrivoIcon;
    private ImageView miniPlayerPlayPause;
    private ImageView settingButton;
    private TextView miniPlayerTitle;
    private TextView miniPlayerArtist;
    private RelativeLayout miniPlayer;
    private RelativeLayout rootLayout;
    public static ArrayList<Music> musicListDummy = new ArrayList<>();

    /**
     * Badge whose value always mirrors the static count; it is set in onCreate and onResume and
     * again on each updateCart call.
     */
    public ImageBadgeView cart;
    public static ImageView backgroundImage;

    /**
     * Action that newInfoReceiver listens for; a sender broadcasts it after the now-playing state
     * in storage has changed.
     */
    private String newInfoAction = "com.sheklla.newInfo#12123434";

    public final static String BroadcastNewAudio = "com.sheklla.newAudio#12123434";
    boolean serviceBound;
    /**
     * Persistent state read and written throughout: auth and install flags, the seeded playlists,
     * the current track, the playing flag and the selected tab name.
     */
    StorageUtil storage;
    private RecyclerView drawerList;
    private DrawerAdapter drawerAdapter;
    public ImageView horizontalBar;
    private LinearLayout drawerBackgroundLayout;
    /**
     * Created in initDrawer, which onCreate calls before any listener can reach drawerOpen or
     * drawerClosed, so those two methods depend on that order.
     */
    private TopSheetBehavior topSheet;
    /**
     * Device language captured in onCreate after LocaleHelper.loadLang; onResume compares the
     * stored language against it to decide whether to relaunch.
     */
    private String languageCode;
    /**
     * Static, so the cart total outlives a recreation of this activity within the same process and
     * is shown again on the badge.
     */
    public static int count = 0;
    /**
     * Kept as a field so a second tap on log out while the dialog is already showing does not open
     * a second one.
     */
    public CustomDialogAlert logoutDialog;

    /**
     * Collapses only from STATE_EXPANDED; while the sheet is dragging or settling, the call
     * changes nothing.
     */
    public void drawerClosed() {
        if (topSheet.getState() == TopSheetBehavior.STATE_EXPANDED) {
            topSheet.setState(TopSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Expands only from STATE_COLLAPSED, so a tap on the bar while the sheet is moving is ignored.
     */
    public void drawerOpen() {
        if (topSheet.getState() == TopSheetBehavior.STATE_COLLAPSED) {
            topSheet.setState(TopSheetBehavior.STATE_EXPANDED);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is loaded before languageCode is read and before the layout is inflated, and
        // onResume later checks against the code read here.
        LocaleHelper.loadLang(this);
        languageCode = Locale.getDefault().getLanguage();
        setContentView(R.layout.activity_your_music);
        storage = new StorageUtil(getApplicationContext());
        initDrawer();
        // These flags let the content draw behind the status bar while keeping layout insets
        // stable when system bars change.
        final int appSystemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(appSystemUIFlags);
        // On a fresh install, or when write permission is missing, two app-owned playlists are
        // seeded and the intro is shown. finish() does not leave onCreate, so the setup below
        // still runs on this instance.
        if (storage.is_fresh_install() || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<PlaylistList> playlistLists = new ArrayList<PlaylistList>();

            ArrayList<Music> musicArrayList = new ArrayList<>();
            Date date = new Date();
            // Both seeded playlists start empty and take the same creation time from one Date.
            playlistLists.add(new PlaylistList(getString(R.string.recentlyPlayed), musicArrayList, false, date.getTime()));
            playlistLists.add(new PlaylistList(getString(R.string.lastAdded), musicArrayList, false, date.getTime()));
            // Indexes 0 and 1 are the two playlists just added; the createdByApp flag marks them
            // as the app's own, apart from user playlists.
            playlistLists.get(0).setCreatedByApp(true);
            playlistLists.get(1).setCreatedByApp(true);
            storage.storePlaylistList(playlistLists);
            Intent app_intro = new Intent(this, AppIntroActivity.class);
            startActivity(app_intro);
            finish();

        }

        // Folders for downloaded music and album art; mkdirs also creates the missing parent
        // "Pelrivo" folder.
        File music_data_dir = new File(Environment.getExternalStorageDirectory() + "/Pelrivo/music_data/");

        if (!music_data_dir.exists()) {
            Log.d("test", music_data_dir.toString());
            music_data_dir.mkdirs();
        }
        File album_art_dir = new File(Environment.getExternalStorageDirectory() + "/Pelrivo/album_art/");

        if (!album_art_dir.exists()) {
            album_art_dir.mkdirs();
        }
        rootLayout = findViewById(R.id.yourMusicRootLayout);
        miniPlayerPelrivoIcon = findViewById(R.id.miniPlayerPelrivoIcon);
        Typeface.createFromAsset(getAssets(), "fonts/sanssb__.ttf");


        // A signed-out user who is not on a fresh install goes to login. A fresh install is routed
        // to the intro by the branch above instead.
        if (!storage.is_auth() && !storage.is_fresh_install()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // The topic subscription is tried until it succeeds once. The flag is stored as soon as
        // the request is issued with a network present; otherwise a toast appears and the next
        // onCreate tries again.
        if (!storage.is_subscribed_to_all_device()) {

            if (isNetworkAvailable()) {
                FirebaseMessaging.getInstance().subscribeToTopic("all-device");

                storage.set_subscribed_to_all_device(true);
            } else {

                Toast.makeText(this, "make sure you have internet and try again !", Toast.LENGTH_SHORT).show();
            }


        }
        // For signed-in users, the stored playing flag is first synced from the service's static
        // isPlaying, because the mini player's play/pause button reads that flag. The service is
        // then started.
        if (storage.is_auth()) {

            Intent musicServiceIntent = new Intent(this, shekllaMusicService.class);
            if (!shekllaMusicService.isPlaying) {
                storage.storeIsMusicPlaying(false);
            } else {
                storage.storeIsMusicPlaying(true);
            }
            // On API 26 and later, startForegroundService obliges the started service to call
            // startForeground shortly afterwards, or the platform stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(musicServiceIntent);
                startService(musicServiceIntent);
            } else {
                startService(musicServiceIntent);
            }
        }


        // backgroundImage is static, so the background image can be reached from outside this activity.
        backgroundImage = findViewById(R.id.backgroundImage);

        // The default artwork is shown at start; onResume and newInfoReceiver later replace it
        // with the current track's art when there is one.
        Glide.with(getApplicationContext())
                .load(R.drawable.backgroundforalbum)
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).into(backgroundImage);

        // The badge starts from the static count, so a total changed elsewhere is shown again when
        // this screen is created.
        cart = findViewById(R.id.cart);
        cart.setBadgeOvalAfterFirst(true);
        cart.setBadgeValue(count);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CheackoutActivity.class);
                startActivity(intent);

            }
        });
        settingButton = findViewById(R.id.settingButton);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YourMusic.this, ShekllaSetting.class);
                startActivity(intent);

            }
        });
        // Next and previous do not call the service directly; they broadcast the operateMusic
        // action with an operationRequest value for whatever receiver handles that action.
        miniPlayerNext = findViewById(R.id.miniPlayerNext);
        miniPlayerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent("com.sheklla.operateMusic#12123434");
                broadcastIntent.putExtra("operationRequest", "nextRequest");
                sendBroadcast(broadcastIntent);
            }
        });

        miniPlayerPrev = findViewById(R.id.miniPlayerPrev);
        miniPlayerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent("com.sheklla.operateMusic#12123434");
                broadcastIntent.putExtra("operationRequest", "previousRequest");
                sendBroadcast(broadcastIntent);
            }
        });
        miniPlayerImage = findViewById(R.id.miniPlayerImage);
        miniPlayer = findViewById(R.id.miniPlayer);
        miniPlayerTitle = findViewById(R.id.miniPlayerSongTitle);

        miniPlayerArtist = findViewById(R.id.miniPlayerArtist);
        miniPlayerPlayPause = findViewById(R.id.miniPlayerPlayPause);
        // Whether to ask for pause or play is decided from the stored playing flag, not from the
        // service. The button therefore follows storage, which onCreate syncs from
        // shekllaMusicService.isPlaying.
        miniPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (storage.isMusicPlaying()) {
                    Intent broadcastIntent = new Intent("com.sheklla.operateMusic#12123434");
                    broadcastIntent.putExtra("operationRequest", "pauseRequest");
                    sendBroadcast(broadcastIntent);
                } else {
                    Intent broadcastIntent = new Intent("com.sheklla.operateMusic#12123434");
                    broadcastIntent.putExtra("operationRequest", "playRequest");
                    sendBroadcast(broadcastIntent);

                }


            }
        });
        horizontalBar = findViewById(R.id.toopensheet);
        horizontalBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerOpen();
            }
        });
        // Configures the SearchView with this activity's searchable info and keeps it expanded
        // rather than collapsed to an icon.
        searchBar = findViewById(R.id.yourMusicSearchBar);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchBar.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchBar.setIconifiedByDefault(false);
        searchBar.setIconified(false);


        searchBar.getQueryHint();
        searchBar.setQueryHint("");

        // While the bar has focus its hint is cleared. When focus is lost, the hint is rebuilt
        // from the stored tab: "albums" gives the albums hint, "songs" the songs hint, "none"
        // changes nothing, and "store" matches no case, so the hint stays empty.
        searchBar.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchBar.setQueryHint("");

                } else {
                    if (storage != null && !storage.loadGlobalFollowerTab().equals("none")) {
                        if (!storage.loadGlobalFollowerTab().equals("none") && !storage.loadGlobalFollowerTab().equals("songs")) {
                            if (storage.loadGlobalFollowerTab().equals("albums")) {
                                searchBar.setQueryHint("Search Pelrivo Albums");
                            } else if (storage.loadGlobalFollowerTab().equals("artists")) {
                                searchBar.setQueryHint("Search Pelrivo Artists");

                            } else if (storage.loadGlobalFollowerTab().equals("playlists")) {
                                searchBar.setQueryHint("Search Pelrivo Playlists");

                            } else if (storage.loadGlobalFollowerTab().equals("genres")) {
                                searchBar.setQueryHint("Search Pelrivo Genres");

                            }

                        } else {
                            searchBar.setQueryHint("Search Pelrivo Songs");
                        }
                    }

                }
            }
        });

        // Submit is handled only on the store tab, which searches once per submitted query through
        // pager page 0; returning true consumes the event. On other tabs false lets SearchView do
        // its default submit.
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (storage.loadGlobalFollowerTab().equals("store")) {

                    FragmentLifecycle fragmentToSearch = (FragmentLifecycle) myPagerAdapter.getItem(0);
                    fragmentToSearch.onSearchText(getApplicationContext(), query);
                    return true;
                }
                return false;
            }

            // Library tabs filter on every keystroke by passing the text to the matching page:
            // playlists 1, songs 2, albums 3, artists 4, genres 5. The store tab only resets its
            // hint here and waits for submit. Returning false leaves default handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (storage.loadGlobalFollowerTab().equals("playlists")) {
                    FragmentLifecycle fragmentToSearch = (FragmentLifecycle) myPagerAdapter.getItem(1);
                    fragmentToSearch.onSearchText(getApplicationContext(), newText);
                    searchBar.setQueryHint("Search Pelrivo Playlists");
                } else if (storage.loadGlobalFollowerTab().equals("songs")) {

                    FragmentLifecycle fragmentToSearch = (FragmentLifecycle) myPagerAdapter.getItem(2);

                    fragmentToSearch.onSearchText(getApplicationContext(), newText);
                } else if (storage.loadGlobalFollowerTab().equals("albums")) {

                    FragmentLifecycle fragmentToSearch = (FragmentLifecycle) myPagerAdapter.getItem(3);
                    searchBar.setQueryHint("Search Pelrivo Albums");
                    fragmentToSearch.onSearchText(getApplicationContext(), newText);
                } else if (storage.loadGlobalFollowerTab().equals("artists")) {

                    FragmentLifecycle fragmentToSearch = (FragmentLifecycle) myPagerAdapter.getItem(4);
                    searchBar.setQueryHint("Search Pelrivo Artists");
                    fragmentToSearch.onSearchText(getApplicationContext(), newText);
                } else if (storage.loadGlobalFollowerTab().equals("genres")) {

                    FragmentLifecycle fragmentToSearch = (FragmentLifecycle) myPagerAdapter.getItem(5);
                    searchBar.setQueryHint("Search Pelrivo Genres");
                    fragmentToSearch.onSearchText(getApplicationContext(), newText);
                } else if (storage.loadGlobalFollowerTab().equals("store")) {
                    searchBar.setQueryHint("Search Pelrivo");

                }

                return false;
            }
        });
        // Swaps the SearchView's close and magnifier icons for the app's own drawables.
        ImageView closeButton = findViewById(R.id.search_close_btn);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_black_24dp));
        ImageView searchBarIcon = findViewById(R.id.search_mag_icon);
        searchBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_serch_icon));
        // viewPager is static, so classes elsewhere can reach the pager through
        // YourMusic.viewPager.
        viewPager = findViewById(R.id.yourMusicViewPager);
        myPagerAdapter = new YourMusicPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setId(R.id.yourMusicViewPager);
        TabLayout tabLayout = findViewById(R.id.yourMusicTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt returns null for a missing position, so the adapter must provide at least six
        // pages or these calls throw. Each tab gets its own custom layout, which holds the
        // TextView styled below.
        tabLayout.getTabAt(1).setCustomView(R.layout.customtabiconplaylist);


        tabLayout.getTabAt(2).setCustomView(R.layout.customtabiconsongs);


        tabLayout.getTabAt(3).setCustomView(R.layout.customtabiconalbums);

        tabLayout.getTabAt(4).setCustomView(R.layout.customtabiconartists);


        tabLayout.getTabAt(5).setCustomView(R.layout.customtabicongenre);


        tabLayout.getTabAt(0).setCustomView(R.layout.customtabiconstore);

        // The screen opens on the songs tab, and "songs" is stored to match. The listener is added
        // afterwards, so this first selection does not run the enlarge-and-whiten styling in
        // onTabSelected.
        tabLayout.setScrollPosition(2, 0f, true);
        viewPager.setCurrentItem(2);


        // With the indicator at zero height, the selected tab is shown only by the text size and
        // colour set in the listener.
        tabLayout.setSelectedTabIndicatorHeight(0);
        storage.storeGlobalFollowerTab("songs");
        // Each selected tab gets 22sp white text, its name stored as the selected tab, and the
        // matching hint. Text view ids are offset by one from positions: 0 uses tvtab5, 1 uses
        // tvtab0, and so on up to 5, which uses tvtab4.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // Only the store and genres cases set the pager's child id; the other tabs
                        // leave whatever value was last set.
                        viewPager.setChildId(R.id.store_top_single);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab5)).setTextSize(22);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab5)).setTextColor(getResources().getColor(R.color.white));
                        storage.storeGlobalFollowerTab("store");
                        searchBar.setQueryHint("Search Pelrivo");
                        break;

                    case 1:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab0)).setTextSize(22);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab0)).setTextColor(getResources().getColor(R.color.white));
                        // Only the playlists and songs pages are told through onResumeFragment
                        // that they have become visible; they receive the root layout.
                        FragmentLifecycle fragmentToShow = (FragmentLifecycle) myPagerAdapter.getItem(1);
                        fragmentToShow.onResumeFragment(getApplicationContext(), rootLayout);
                        storage.storeGlobalFollowerTab("playlists");
                        searchBar.setQueryHint("Search Pelrivo Playlists");
                        break;
                    case 2:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab1)).setTextSize(22);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab1)).setTextColor(getResources().getColor(R.color.white));
                        FragmentLifecycle fragmentToShowSong = (FragmentLifecycle) myPagerAdapter.getItem(2);
                        fragmentToShowSong.onResumeFragment(getApplicationContext(), rootLayout);
                        storage.storeGlobalFollowerTab("songs");
                        searchBar.setQueryHint("Search Pelrivo Songs");
                        break;
                    case 3:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab2)).setTextSize(22);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab2)).setTextColor(getResources().getColor(R.color.white));
                        storage.storeGlobalFollowerTab("albums");
                        searchBar.setQueryHint("Search Pelrivo Albums");

                        break;
                    case 4:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab3)).setTextSize(22);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab3)).setTextColor(getResources().getColor(R.color.white));
                        storage.storeGlobalFollowerTab("artists");
                        searchBar.setQueryHint("Search Pelrivo Artists");

                        break;
                    case 5:
                        viewPager.setChildId(0);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab4)).setTextSize(22);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab4)).setTextColor(getResources().getColor(R.color.white));
                        storage.storeGlobalFollowerTab("genres");
                        searchBar.setQueryHint("Search Pelrivo Genres");
                        break;

                }

            }

            // Returns the tab's text to 14sp dimmed white, with the same position-to-id mapping as
            // onTabSelected.
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab5)).setTextSize(14);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab5)).setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    case 1:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab0)).setTextSize(14);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab0)).setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;

                    case 2:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab1)).setTextSize(14);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab1)).setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    case 3:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab2)).setTextSize(14);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab2)).setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    case 4:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab3)).setTextSize(14);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab3)).setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    case 5:
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab4)).setTextSize(14);
                        ((TextView) tab.getCustomView().findViewById(R.id.tvtab4)).setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;


                }


            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens the full player, sliding it up from the bottom while this activity stays in place
        // underneath.
        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.nothing);

            }
        });

    }

    /**
     * setIntent makes getIntent return this latest intent, which onResume reuses when it
     * relaunches the activity after a language change.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleSearchIntent(intent);
    }

    SearchView searchBar;

    public YourMusicPagerAdapter myPagerAdapter;

    public static StoreViewPager viewPager;


    /**
     * The cast to LocalBinder only holds for a binder from a service in this process.
     * onServiceDisconnected is called only when the connection is lost unexpectedly, not on a
     * normal unbind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            shekllaMusicService.LocalBinder binder = (shekllaMusicService.LocalBinder) service;
            musicService = binder.getService();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Unregistering here balances the registration in onResume; unregistering a receiver that is
     * not registered throws IllegalArgumentException, so the pair must stay together.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newInfoReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerNewInfoReceiver();
        // Moving focus to the root takes it from the search bar if the bar held it, which lets the
        // bar's focus listener restore the tab hint.
        rootLayout.requestFocus();
        String language = storage.getLanguage();
        ((ImageBadgeView) findViewById(R.id.cart)).setBadgeValue(count);
        // The activity relaunches itself when the stored language string does not contain the code
        // read in onCreate; for example, stored "fa" against "en" restarts it with the same
        // intent.
        if (!language.contains(languageCode)) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }


        // With no current track the mini player stays hidden; newInfoReceiver makes it visible
        // again when a track starts.
        if (storage.getCurrentlyPlayingMusic() == null)
            miniPlayer.setVisibility(View.INVISIBLE);
        else {
            miniPlayer.setVisibility(View.VISIBLE);
            miniPlayerTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            // A current track without a music id causes storage to be wiped, the two app playlists
            // to be reseeded as on a fresh install, and the intro to be shown.
            if (storage.getCurrentlyPlayingMusic().getMusic_id() == null) {
                storage.clear();
                ArrayList<PlaylistList> playlistLists = new ArrayList<PlaylistList>();

                ArrayList<Music> musicArrayList = new ArrayList<>();
                Date date = new Date();
                playlistLists.add(new PlaylistList(getString(R.string.recentlyPlayed), musicArrayList, false, date.getTime()));
                playlistLists.add(new PlaylistList(getString(R.string.lastAdded), musicArrayList, false, date.getTime()));
                playlistLists.get(0).setCreatedByApp(true);
                playlistLists.get(1).setCreatedByApp(true);
                storage.storePlaylistList(playlistLists);
                Intent app_intro = new Intent(this, AppIntroActivity.class);
                startActivity(app_intro);
                finish();

            } else {
                // Sets the art URI on a throwaway ImageView to test whether it resolves to a
                // drawable. A missing file leaves the drawable null, so the circular logo is shown
                // instead and the background is left as it was.
                final ImageView testView = new ImageView(getApplicationContext());
                testView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));
                if (testView.getDrawable() == null) {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.pelrivo_logo2)
                            .apply(RequestOptions.circleCropTransform())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")).apply(RequestOptions.circleCropTransform())).into(miniPlayerImage);

                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()))
                            .apply(RequestOptions.circleCropTransform())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")).apply(RequestOptions.circleCropTransform())).into(miniPlayerImage);
                    // Only tracks whose source is "pelrivo" use their art as the full-screen
                    // background; other sources get the default background.
                    if (storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")) {
                        Glide.with(getApplicationContext())
                                .load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).into(backgroundImage);
                    } else {
                        Glide.with(getApplicationContext())
                                .load(R.drawable.backgroundforalbum)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).into(backgroundImage);
                    }
                }
            }
            // Shows the pause icon while the stored flag says music is playing, and the play icon
            // otherwise.
            if (storage.isMusicPlaying()) {
                miniPlayerPlayPause.setImageResource(R.drawable.pause);
            } else {
                miniPlayerPlayPause.setImageResource(R.drawable.play);
            }


            // Refreshes the song list only when the songs tab is current and its static adapter
            // already exists.
            if (storage.loadGlobalFollowerTab().equals("songs") && Songs.adapter != null) {
                Songs.adapter.notifyDataSetChanged();
            }
            if (storage.getCurrentlyPlayingMusic()!=null) {
                if (storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo") ) {
                    // The source icon is shown only for tracks whose source is "pelrivo".
                    miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
                } else {
                    miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
                }
            }

        }


    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Contract for pager pages that the activity talks to. Every page the search and tab code
     * fetches through getItem is cast to it, so a page that does not implement it throws
     * ClassCastException there.
     */
    public interface FragmentLifecycle {
        void onSearchText(Context context, CharSequence s);

        void onResumeFragment(Context context, View pagerLayout);
    }

    public interface serviceMethods {
        void playNewAudio(Context context);


    }

    /**
     * Changes the static cart total by symbol: "+" adds, "-" subtracts, "=" replaces, and any
     * other symbol only redraws the badge. For example, 10 with "-" and 4 gives 6, a total already
     * at 0 stays 0 on "-", and "=" with 7 gives 7. The context must be an Activity whose layout
     * has R.id.cart.
     */
    public void updateCart(int price, String symbol, Context context) {
        if (symbol.equals("+")) {
            count = count + price;
        } else if (symbol.equals("-")) {
            if (count <= 0) {
                count = 0;
            } else {
                count = count - price;
            }
        } else if (symbol.equals("=")) {
            count = price;
        }
        Log.d("error_tet", "updateCart: " + count);
        ImageBadgeView imageBadgeView = ((Activity) context).findViewById(R.id.cart);
        imageBadgeView.setBadgeValue(count);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs only while the activity is resumed. It redraws the mini player from storage, not from
     * the intent, so the sender must store the new track before broadcasting, and a current track
     * is expected to be present.
     */
    private BroadcastReceiver newInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (miniPlayer.getVisibility() == View.INVISIBLE) {
                miniPlayer.setVisibility(View.VISIBLE);
            }


            miniPlayerTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            // A TextView scrolls its marquee text only while it is selected.
            miniPlayerTitle.setSelected(true);
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            if (storage.isMusicPlaying()) {
                miniPlayerPlayPause.setImageResource(R.drawable.pause);
            } else {
                miniPlayerPlayPause.setImageResource(R.drawable.play);
            }
            final ImageView testView = new ImageView(getApplicationContext());
            testView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));
            // When the art does not resolve, both the mini image and the full-screen background
            // fall back to defaults. This differs from onResume, which leaves the background
            // untouched in that case.
            if (testView.getDrawable() == null) {
                Glide.with(getApplicationContext())
                        .load(R.drawable.pelrivo_logo2)
                        .apply(RequestOptions.circleCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")).apply(RequestOptions.circleCropTransform())).into(miniPlayerImage);
                Glide.with(getApplicationContext())
                        .load(R.drawable.backgroundforalbum)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).into(backgroundImage);
            } else {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()))
                        .apply(RequestOptions.circleCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")).apply(RequestOptions.circleCropTransform())).into(miniPlayerImage);
                if (storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")) {
                    Glide.with(getApplicationContext())
                            .load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).into(backgroundImage);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.backgroundforalbum)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).into(backgroundImage);
                }
            }
            // Keeps the song list in step with the new track while the songs tab is current.
            if (storage.loadGlobalFollowerTab().equals("songs")) {
                Songs.adapter.notifyDataSetChanged();
            }
            if (storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo") ) {
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Called from onResume; together with onPause it keeps the receiver registered only while the
     * activity is in the foreground.
     */
    private void registerNewInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter(newInfoAction);
        registerReceiver(newInfoReceiver, intentFilter);
    }

    /**
     * Builds the top-sheet drawer from llDrawer. It also sets up the dimming layer behind the
     * drawer, which follows the sheet's slide and closes the drawer when tapped. It also wires the
     * close and log-out buttons and fills a three-column grid of drawer items.
     */
    private void initDrawer() {

        LinearLayout drawer = findViewById(R.id.llDrawer);
        drawerBackgroundLayout = findViewById(R.id.llDrawerBg);
        topSheet = TopSheetBehavior.from(drawer);
        topSheet.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View topSheet, int newState) {
                // The callback's first parameter is the sheet view and shadows the field, so the
                // behaviour is reached through YourMusic.this. The dimming layer takes clicks only
                // while the sheet is fully expanded.
                drawerBackgroundLayout.setClickable(YourMusic.this.topSheet.getState() == TopSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The dimming layer's alpha follows the slide: an offset of 0.5 gives a
                // half-dimmed layer, and 0 removes it from layout with GONE.
                drawerBackgroundLayout.setAlpha(slideOffset);
                drawerBackgroundLayout.setVisibility(slideOffset == 0 ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.ivClosedDrawerMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerClosed();
            }
        });
        // Closes the drawer first, then asks for confirmation; the right button logs out and the
        // left one only dismisses.
        findViewById(R.id.btnLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerClosed();
                if (logoutDialog != null && logoutDialog.isShowing()) {
                    return;
                }
                logoutDialog = new CustomDialogAlert(YourMusic.this, getResources().getString(R.string.text_logout),
                        getResources().getString(R.string.msg_are_you_sure),
                        getResources().getString(R.string.text_cancel),
                        "Log Out") {
                    @Override
                    public void onClickRightButton() {
                        dismiss();
                        // Clears is_auth directly in the named preferences file. apply() writes
                        // asynchronously, so the value is already updated in memory when login
                        // starts.
                        SharedPreferences.Editor editor = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE).edit();

                        // The stop request goes out before sign-out, so playback ends when the
                        // user leaves this screen.
                        Intent broadcastIntent = new Intent("com.sheklla.operateMusic#12123434");
                        broadcastIntent.putExtra("operationRequest", "stopRequest");
                        sendBroadcast(broadcastIntent);


                        editor.putBoolean("is_auth", false);
                        editor.apply();
                        storage.storeTicketList(null,"changed");
                        Intent intent = new Intent(YourMusic.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onClickLeftButton() {
                        dismiss();
                    }
                };
                logoutDialog.show();
            }
        });
        drawerBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerClosed();
            }
        });

        drawerAdapter = new DrawerAdapter(this);
        drawerList = findViewById(R.id.listViewDrawer);
        drawerList.setAdapter(drawerAdapter);
        GridLayoutManager gridLayoutManager;
        // The drawer items are laid out three per row, with spacing taken from the dimen_bill_line
        // dimension.
        gridLayoutManager = new GridLayoutManager(this, 3);
        drawerList.setLayoutManager(gridLayoutManager);
        drawerList.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_bill_line)));
    }

    /**
     * Only ACTION_SEARCH intents carry a query under SearchManager.QUERY; intents with any other
     * action are ignored.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

        }
    }

}
