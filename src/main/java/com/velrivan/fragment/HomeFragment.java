/*
 * Builds a three-column grid home screen. onCreateView assembles a fixed list of items and hands
 * it to HomeAdapter: a label read from a string resource, two banner images, a title, one numbered
 * poster per poster title, and a trailing item. The span lookup then widens every non-poster item
 * to a full row. The host context must implement SelectionListener, which receives the clicks
 * passed through onItemClick. A VideoView and MediaController reported through
 * attachMediaController are kept so the fragment can hide the controller, pause in onPause and
 * restart in onResume when the player is wholly on screen.
 */
package com.velrivan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.velrivan.R;
import com.velrivan.adapter.HomeAdapter;
import com.velrivan.listener.SelectionListener;
import com.velrivan.listener.VideoControlListener;
import com.velrivan.media.VideoScrollHelper;
import com.velrivan.model3.BaseItem;
import com.velrivan.model3.ImageItem;
import com.velrivan.model3.ItemType;
import com.velrivan.model3.LabelItem;
import com.velrivan.model3.NumberedItem;
import com.velrivan.model3.TextItem;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends VideoFragment implements VideoControlListener
{
    public static final String TAG = "HomeFragment";

    protected static final int SPAN_COUNT = 3;

    /**
     * Drawable ids for the poster cells, filled in the constructor. onCreateView reads one per
     * entry of posterTitles, so the titles array must have no more than six entries.
     */
    int[] posterImages = new int[6];
    Activity activity;
    GridLayoutManager layoutManager;
    HomeAdapter adapter;
    SelectionListener listener;
    /**
     * This field and mediaController are set only by attachMediaController and stay null until
     * then, which is why hideController, onPause and onResume check for null.
     */
    VideoView videoView;
    MediaController mediaController;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindArray(R.array.home_poster_titles)
    String[] posterTitles;

    @BindString(R.string.home_title)
    String title;

    /**
     * Posters are fixed at construction, and their order pairs index for index with posterTitles.
     */
    public HomeFragment()
    {
        posterImages[0] = R.drawable.hda_home_projectposter01;
        posterImages[1] = R.drawable.hda_home_projectposter02;
        posterImages[2] = R.drawable.hda_home_projectposter03;
        posterImages[3] = R.drawable.hda_home_projectposter04;
        posterImages[4] = R.drawable.hda_home_projectposter05;
        posterImages[5] = R.drawable.hda_home_projectposter06;
    }

    public static HomeFragment newInstance()
    {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    /**
     * Runs the inherited hide first, then also hides the stored controller if one has been
     * attached.
     */
    @Override
    public void hideController()
    {
        super.hideController();

        if (mediaController != null)
        {
            mediaController.hide();
        }
    }

    /**
     * Forwards the clicked item's icon to the host. listener is set in onAttach, so this relies on
     * the fragment being attached.
     */
    @Override
    public void onItemClick(int itemIcon)
    {
        listener.onItemSelected(itemIcon);
    }

    @Override
    public void attachMediaController(VideoView videoView, MediaController controller)
    {
        this.videoView = videoView;
        this.mediaController = controller;
    }

    @Override
    public VideoView getVideoView()
    {
        return this.videoView;
    }

    /**
     * The cast to Activity comes before the interface check, so a context that is not an Activity
     * fails there with a ClassCastException before the message below can be thrown.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = (Activity) context;

        if (!(context instanceof SelectionListener))
        {
            throw new ClassCastException("Activity hosting HomeFragment must implement SelectionListener.");
        }

        listener = (SelectionListener) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Binding must come before the list building below, because posterTitles and title are
        // filled by the binding.
        ButterKnife.bind(this, rootView);

        List<BaseItem> baseItemList = new ArrayList<>();

        baseItemList.add(new LabelItem(activity.getResources()
            .getString(R.string.resource_video_38)));

        baseItemList.add(new ImageItem(R.drawable.hda_home_newsads));

        baseItemList.add(new TextItem(title));

        baseItemList.add(new ImageItem(R.drawable.hda_home_dancecompetitionads));

        // With six titles this adds items at positions 4 to 9, each taking one cell.
        for (int i = 0; i < posterTitles.length; ++i)
        {
            baseItemList.add(new NumberedItem(posterImages[i], posterTitles[i]));
        }

        // Trailing item; its type gets a full row from the span lookup below.
        baseItemList.add(new BaseItem(ItemType.TYPE_OTHER));

        adapter = new HomeAdapter(this, baseItemList, this);
        layoutManager = new GridLayoutManager(activity, SPAN_COUNT);

        // Worked example with SPAN_COUNT 3: positions 0 to 3 each return 3 and fill a row alone.
        // The six posters return 1 each and form two rows of three, and the last item returns 3
        // again.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                int viewType = adapter.getItemViewType(position);

                // these view types take a full row, the rest one cell
                switch (viewType)
                {
                    case ItemType.TYPE_LABEL:
                    case ItemType.TYPE_IMAGE:
                    case ItemType.TYPE_TEXT:
                    case ItemType.TYPE_OTHER:
                        return layoutManager.getSpanCount();
                    default:
                        return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Pauses without checking visibility; restarting is left to onResume.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (videoView != null)
        {
            videoView.pause();
        }
    }

    /**
     * Restarts playback only if VideoScrollHelper finds the player wholly on screen. Nothing
     * happens before attachMediaController has supplied a player.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (videoView != null)
        {
            VideoScrollHelper.playIfVisible(activity, videoView);
        }
    }
}
