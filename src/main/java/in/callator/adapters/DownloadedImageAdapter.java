/*
 * Shows a grid of wallpapers already saved on the device, given as a list of file paths, and opens
 * one full screen when it is tapped. The RecyclerView calls onCreateViewHolder to inflate a row,
 * then onBindViewHolder to load the file at that position into the row's image as a cropped
 * thumbnail and to attach the tap handler. getItemCount bounds the positions. The list is kept by
 * reference, so the caller's list is the one read.
 */
package in.callator.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.callator.wallmax.DownloadedImageActivity;

import java.io.File;
import java.util.ArrayList;

import xyz.kushal.wallmax.R;

public class DownloadedImageAdapter extends RecyclerView.Adapter<DownloadedImageAdapter.ViewHolder> {

    private ArrayList<String> mImgList = new ArrayList<>();
    private Activity mAct;
    private LayoutInflater mInflater;

    public DownloadedImageAdapter(ArrayList<String> imgList, Activity act) {
        this.mImgList = imgList;
        this.mAct = act;
        // The inflater is fetched once from the activity and reused for every row that gets
        // created.
        this.mInflater = (LayoutInflater) act.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public DownloadedImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.layout_downloaded_item, parent, false);
        return new DownloadedImageAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DownloadedImageAdapter.ViewHolder holder,
                                 final int position) {

        // Rows are recycled, so the previous picture is cleared and a translucent dark background
        // is shown until Picasso finishes loading the new file.
        holder.getImageView().setImageDrawable( null );
        holder.getImageView().setBackgroundColor( Color.parseColor( "#60000000" ) );

        // Each list entry is a file path; decoding it at 200 by 200 with a centre crop keeps every
        // thumbnail small and square.
        Picasso.with(mAct)
                .load(new File(mImgList.get(position)))
                .resize(200, 200)
                .centerCrop()
                .into(holder.getImageView());

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same path string is passed to the full-screen activity under the "uri"
                // extra.
                Intent mIntent = new Intent(mAct, DownloadedImageActivity.class);
                mIntent.putExtra("uri", mImgList.get(position));
                mAct.startActivity(mIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImgList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView);
        }

        public ImageView getImageView() {return imageView;}

    }
}
