/*
 * Fills a list view with one row per Chapter, showing its chapterId. Row views are recycled
 * through a ViewHolder kept in each row's tag, and each chapter is logged as its row is drawn.
 */
package com.allero.myholybible;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bible.Chapter;

import java.util.ArrayList;

public class ListBibleChapterAdapter extends BaseAdapter {

    public static class ViewHolder
    {



        public TextView textView;
        public ImageView imageView;


    }


    private LayoutInflater inflater;
    /**
     * Stays null when the constructor gets null; getCount then returns 0, so getItem and getView
     * are not reached for any row.
     */
    private ArrayList<Chapter> chapters = null;


    public ListBibleChapterAdapter(Context context,ArrayList<Chapter> items) {

        inflater = LayoutInflater.from(context);
        if (items != null){
            this.chapters = items;
        }
    }

    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public int getCount() {
        if (chapters != null)
            return chapters.size();

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are not used; every row returns 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListBibleChapterAdapter.ViewHolder holder = null;
        // Only a new row is inflated and has its views looked up; a recycled row takes its holder
        // from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_cell_layout, parent, false);

            holder = new ListBibleChapterAdapter.ViewHolder();

            holder.textView = (TextView)convertView.findViewById(R.id.txtCell);

            holder.imageView = (ImageView)convertView.findViewById(R.id.imgCell);

            convertView.setTag(holder);

        }
        else
        {
            holder = (ListBibleChapterAdapter.ViewHolder)convertView.getTag();
        }

        Chapter theChapter = chapters.get(position);
        Log.d("ListBibleChapterAdapter", "Got chapter: " + theChapter );
        // The chapter id is padded with one space on each side, so 3 is shown as " 3 ".
        holder.textView.setText(" " + theChapter.chapterId + " ");
        // The shared cell layout's image is hidden on every chapter row.
        holder.imageView.setVisibility(View.GONE);

        return convertView;

    }



}
