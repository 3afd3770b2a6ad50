/*
 * Adapter for the picture-choice grid. It shows small thumbnails while reporting the full-size
 * drawable as each item. The two static arrays are parallel by index, and getCount uses the
 * full-size array, so the thumbnail array must be at least as long. getRandomPic picks a full-size
 * picture for a quick game.
 */
package com.obririo.games.oldphoto.puzzle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Random;

class ImageAdapter extends BaseAdapter {
    /**
     * Thumbnail drawables, in the same order as mThumbIds.
     */
    public static Integer[] mThumbIdsSmall = {
    		//85x85
        R.drawable.smallpic000001, R.drawable.smallpic000002, R.drawable.smallpic000003, R.drawable.smallpic000004, R.drawable.smallpic000005, R.drawable.smallpic000006,
        R.drawable.smallpic000007, R.drawable.smallpic000008, R.drawable.smallpic000009, R.drawable.smallpic000010, R.drawable.smallpic000011, R.drawable.smallpic000012,
        R.drawable.smallpic000013, R.drawable.smallpic000014, R.drawable.smallpic000015, R.drawable.smallpic000016, R.drawable.smallpic000017, R.drawable.smallpic000018
    };
    
    /**
     * Full-size puzzle drawables; position n here pairs with position n in mThumbIdsSmall.
     */
    public static Integer[] mThumbIds = {
        R.drawable.pic000001, R.drawable.pic000002, R.drawable.pic000003, R.drawable.pic000004, R.drawable.pic000005, R.drawable.pic000006,
        R.drawable.pic000007, R.drawable.pic000008, R.drawable.pic000009, R.drawable.pic000010, R.drawable.pic000011, R.drawable.pic000012,
        R.drawable.pic000013, R.drawable.pic000014, R.drawable.pic000015, R.drawable.pic000016, R.drawable.pic000017, R.drawable.pic000018
    };
    
    private int padding = 8;
    private int previewSizeX = 85;
    private int previewSizeY = 85;
    private Context mContext;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return mThumbIds[position];
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view already has size, scale type and padding set, so only its image is
        // replaced.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(previewSizeX, previewSizeY));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(padding, padding, padding, padding);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(mThumbIdsSmall[position]);
        
        return imageView;
    }
    
    public static int getRandomPic(){
    	 Random rand = new Random();
    	 // Picks uniformly from 0 to length-1 and returns the full-size drawable id.
    	 int id = rand.nextInt(mThumbIds.length);
    	 return mThumbIds[id];
    }
}
