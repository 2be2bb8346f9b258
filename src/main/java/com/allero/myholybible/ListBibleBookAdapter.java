/*
 * Fills a list view with one row per Book, showing its name. Row views are recycled through a
 * ViewHolder kept in each row's tag.
 */
package com.allero.myholybible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bible.Book;

import java.util.ArrayList;

public class ListBibleBookAdapter extends BaseAdapter {

    public static class ViewHolder
    {



        public TextView textView;
        public ImageView imageView;


    }


    private LayoutInflater inflater;
    /**
     * Stays null when the constructor gets null; getCount then reports 0, so the list does not ask
     * for items.
     */
    private ArrayList<Book> books = null;


    public ListBibleBookAdapter (Context context,ArrayList<Book> items) {

        inflater = LayoutInflater.from(context);
        if (items != null){
            this.books = items;
        }
    }

    @Override
    public Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public int getCount() {
        if (books != null)
            return books.size();

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views looked up only once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_cell_layout, parent, false);

            holder = new ViewHolder();

            holder.textView = (TextView)convertView.findViewById(R.id.txtCell);

            holder.imageView = (ImageView)convertView.findViewById(R.id.imgCell);

            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        Book theBook = books.get(position);

        holder.textView.setText(theBook.name);
        // The image is hidden on every row, including recycled ones.
        holder.imageView.setVisibility(View.GONE);

        return convertView;

    }



}
