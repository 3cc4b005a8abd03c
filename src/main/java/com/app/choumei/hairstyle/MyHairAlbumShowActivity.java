/*
 * Shows one album image from the "ImageUrl" extra. Strings starting with "http" load through
 * Picasso, and any other string is handed to ImageUtils.getImage as a path along with the screen
 * width.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.app.choumei.hairstyle.utils.ImageUtils;
import com.squareup.picasso.Picasso;

public class MyHairAlbumShowActivity extends Activity{

    ImageView iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhair_album_show);
        iv=(ImageView)findViewById(R.id.my_album_showIv);
       String url= getIntent().getStringExtra("ImageUrl");
       // A missing extra leaves the image view empty.
       if(url!=null){
           if(url.startsWith("http")){
               Picasso.with(this).load(getIntent().getStringExtra("ImageUrl")).into(iv);
           }else{
               iv.setImageBitmap(ImageUtils.getImage(url, getResources().getDisplayMetrics().widthPixels));
           }
       }
    }

    @Override
    protected void onDestroy() {
         super.onDestroy();
         // Swaps in an empty layout once the activity is destroyed.
         setContentView(R.layout.layout_null);
    }

}
