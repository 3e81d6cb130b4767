/*
 * Shows the signed-in user's saved wallpapers in a grid fed live from the Firebase Realtime
 * Database node gallery/<uid>. onCreateView resolves the user id and prepares the layout, the
 * optional blurred backdrop and the RecyclerView. It then either attaches a child listener through
 * setUpGalleryData or, when nobody is signed in, hides the grid and shows a dialog offering
 * sign-in or leaving. The listener turns each stored child into a Wallpaper with image URLs and a
 * trimmed resolution, adds it to or removes it from wallpaperList, and then notifies the adapter.
 * onDestroyView detaches that listener, so each view has at most one attached.
 */
package in.callator.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.callator.adapters.WallpaperListAdapter;
import in.callator.models.Wallpaper;
import in.callator.toolbox.AppController;
import in.callator.toolbox.HelperMethods;

import java.util.ArrayList;

import xyz.kushal.wallmax.R;

public class GalleryFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the tag argument that onCreate reads back.
     */
    private static final String TAG = "FragmentTag";
    private String tag;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    /**
     * Outlives views because the instance is retained, so onCreateView clears it before the
     * listener refills it.
     */
    private ArrayList<Wallpaper> wallpaperList = new ArrayList<>();
    /**
     * Current user id, or the string null when signed out; onCreateView compares against that
     * string rather than a real null.
     */
    private String uId;
    private DatabaseReference userGalleryRef;
    /**
     * Listener attached to userGalleryRef; it is non-null only between setUpGalleryData and
     * onDestroyView.
     */
    private ChildEventListener galleryListener;

    public GalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment GalleryFragment.
     */

    public static GalleryFragment newInstance(String tag) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(TAG,tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(TAG);
        }
        // The retained instance keeps wallpaperList and the other fields across configuration
        // changes while the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(FirebaseAuth.getInstance().getCurrentUser() != null)
            uId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        else
            uId = "null";

        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        if("paid".equals("free")) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("8EEA2F5B52DD54071995253442173EF6")
                    .build();

            mAdView.loadAd(adRequest);
        }
        else {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }

        ImageView backdrop = (ImageView) view.findViewById(R.id.backdrop);
        // Only runs when the backdropStatus flag is set; any exception from loading or blurring is
        // printed, and the backdrop stays as laid out.
        if(AppController.getInstance().getTinyDb().getBoolean("backdropStatus", false)) {
            try {
                backdrop.setImageBitmap(HelperMethods.getBlurBitmap(HelperMethods.getRandomImageFromFolder("Wallmax", getActivity()), 16.0f, getActivity()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        mRecyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // use this setting to improve performance if you know that changes in content do not
        // change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a grid layout manager
        mLayoutManager = new GridLayoutManager(getActivity(),HelperMethods.getColumnsCount(getActivity()));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new WallpaperListAdapter(wallpaperList,getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // addChildEventListener reports every existing child through onChildAdded, so without this
        // clear a recreated view would list each wallpaper twice.
        wallpaperList.clear();
        if(!uId.equals("null")) {
            setUpGalleryData();
        }
        else {
            mRecyclerView.setVisibility(View.INVISIBLE);
            // The dialog is not cancelable, so the user must choose. Sign in launches the sign-in
            // flow from the activity, whose result goes to the activity rather than this fragment;
            // Cancel finishes the activity.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setCancelable(false);
            alert.setTitle("Authentication required");
            alert.setMessage("You are currently not signed in. Please sign in to make a gallery and share your wallpapers across devices!");
            alert.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    getActivity().startActivityForResult(
                            AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setTheme(R.style.AppThemeSignUp)
                                    .setProviders("google")
                                    .build(), 16);


                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    getActivity().finish();
                }
            });
            alert.show();
        }
        return view;
    }

    private void setUpGalleryData() {
        // Undoes the INVISIBLE set on the signed-out path.
        if(mRecyclerView.getVisibility() == View.INVISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Each user's gallery lives under gallery/<uid>, so only this user's entries are listened
        // to.
        userGalleryRef = database.getReference().child("gallery" + "/" + uId);
        galleryListener = userGalleryRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Only the stored id is used to build both URLs; the stored resolution is then
                // trimmed.
                Wallpaper wallpaper = dataSnapshot.getValue(Wallpaper.class);
                wallpaper.setFullImageUrl("https://alpha.wallhaven.cc/wallpaper/"+wallpaper.getId());
                wallpaper.setThumbImageUrl("https://wallpapers.wallhaven.cc/wallpapers/thumb/small/th-"+wallpaper.getId()+".jpg");
                try {
                    // Takes the 11 characters starting two after the last colon: for Resolution:
                    // 1920 x 1080 the colon is at 10, giving substring(12, 23) = 1920 x 1080.
                    // Shorter text throws, so the fallback keeps everything from two after the
                    // colon. If even that start is past the end, the value is left unchanged. With
                    // no colon, lastIndexOf gives -1 and slicing starts at index 1.
                    wallpaper.setResolution(wallpaper.getResolution().substring(wallpaper.getResolution().lastIndexOf(":")+2,wallpaper.getResolution().lastIndexOf(":")+13));
                }
                catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    try {
                        wallpaper.setResolution(wallpaper.getResolution().substring(wallpaper.getResolution().lastIndexOf(":") + 2));
                    }
                    catch (StringIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                        wallpaper.setResolution(wallpaper.getResolution());
                    }
                }
                wallpaperList.add(wallpaper);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Matches by id and drops only the first entry with that id; if none matches, the
                // list is unchanged, though the adapter is still notified.
                Wallpaper wallpaper = dataSnapshot.getValue(Wallpaper.class);
                String idToCompare = wallpaper.getId();
                for(int i = 0; i<wallpaperList.size(); i++) {
                    if(wallpaperList.get(i).getId().equals(idToCompare)) {
                        wallpaperList.remove(i);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView attaches a new listener for each view, so this view's one is removed.
        if (galleryListener != null) {
            // userGalleryRef is set together with the listener, so it is non-null here; nulling
            // the field keeps a later call from removing the listener twice.
            userGalleryRef.removeEventListener(galleryListener);
            galleryListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only refreshes uId; the gallery is loaded solely from onCreateView, so signing in takes
        // effect when the view is next created.
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
            uId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        else
            uId = "null";
    }
}
