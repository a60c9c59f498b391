/*
 * Shows each Article as a dated row containing a four-column grid of its pictures, held in a
 * nested RecyclerView. When a row is recycled, the grid's existing adapter is refilled rather than
 * replaced. Tapping a picture opens the gallery over every picture of every article in the list,
 * starting at the tapped one.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends ArrayAdapter<Article> {
    public List<Article> articles = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;

    /**
     * The context must be a BaseActivity, because it is cast without a check.
     */
    public AlbumListAdapter(List<Article> objects, Activity context) {
        super(context, 0, objects);
        this.articles = objects;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Article article = this.articles.get(position);
        if (convertView == null) {
            AlbumViewHolder holder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.item_list_album, null);
            holder.imageList = (RecyclerView) convertView.findViewById(R.id.img_list);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        }
        AlbumViewHolder holder = (AlbumViewHolder) convertView.getTag();
        // posttime is formatted with a year-month-day pattern.
        holder.dateView.setText(DateTimeUtils.formatWithPattern(article.getPosttime(), "yyyy年MM月dd日"));

        // Any exception while building the grid, such as a missing picture list, is only logged.
        // The row is still returned with its date set.
        try {
            // picUrls is final because the click listener reads it. Each bind builds a new list,
            // so each listener sees only its own row's pictures.
            final ArrayList<String> picUrls = new ArrayList<>();
            for (ImageDataList imgData : article.getImgdatalist()) {
                picUrls.add(imgData.getFilepath());
            }
            holder.imageList.setVisibility(View.VISIBLE);
            holder.imageList.setHasFixedSize(true);
            holder.imageList.setNestedScrollingEnabled(false);

            // A new four-column layout manager is set on every bind.
            GridLayoutManager manager = new GridLayoutManager(this.activity, 4);
            holder.imageList.setLayoutManager(manager);

            ListAlbumPicListAdapter adapter;
            // A recycled row already has a grid adapter, so its items are swapped and redrawn
            // instead of creating a new one.
            if (holder.imageList.getAdapter() == null) {
                adapter = new ListAlbumPicListAdapter(this.activity, picUrls);
                holder.imageList.setAdapter(adapter);
            } else {
                adapter = (ListAlbumPicListAdapter) holder.imageList.getAdapter();
                adapter.setItems(picUrls);
                adapter.notifyDataSetChanged();
            }

            // The listener is replaced on each bind, so a recycled grid opens this row's pictures
            // rather than the previous article's.
            adapter.setOnItemClickListener(new ListAlbumPicListAdapter.AlbumPicItemClickListener(){
                @Override
                public void onItemClick(View v, int position) {
                    previewPhoto(picUrls.get(position));
                }
            });
        } catch (Exception e){
            NetworkUtils.log(e.getMessage());
        }
        return convertView;
    }

    class AlbumViewHolder {
        RecyclerView imageList;
        TextView dateView;
    }

    /**
     * Builds one Photo per picture across all articles in list order, then finds the first photo
     * whose URL equals the tapped one. For example, with two pictures in the first article and
     * three in the second, tapping the second article's second picture gives index 3. If a URL
     * repeats, the first match wins; with no match, the gallery opens at 0.
     */
    void previewPhoto(String url) {
        ArrayList<Photo> photos = new ArrayList<>();
        for (Article a: this.articles) {
            for (ImageDataList d: a.getImgdatalist()) {
                Photo p = new Photo();
                p.setUrl(d.getFilepath());
                photos.add(p);
            }
        }

        int position = 0;
        for(Photo p: photos) {
            if (p.getUrl().equals(url)) {
                position = photos.indexOf(p);
                break;
            }
        }
        ActivityNavigator.openGallery(this.activity, photos, position);
    }
}
