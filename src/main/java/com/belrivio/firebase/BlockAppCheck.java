package com.belrivio.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BlockAppCheck {
     Context ctx;
     SharedPreferences pref;
     String appurl_text,appblock_text;

    public BlockAppCheck(Context ctx) {
        this.ctx=ctx;
    }

    // Opens BlockAppActivity with the stored url when the "ad_blocked" flag is "2".
    public void check(){
        // Mode 0 is Context.MODE_PRIVATE.
        pref = ctx.getSharedPreferences("native_ad", 0);

        appurl_text = pref.getString("ad_url", "0");
        appblock_text=pref.getString("ad_blocked","0");
        Log.e("appurl",appblock_text);

        // A missing flag reads as "0", and every value except "2" leaves the app running.
        if(appblock_text.equals("0")){

        }else if(appblock_text.equals("2")){
            Intent intent = new Intent(ctx, BlockAppActivity.class);
            // A missing url is passed on as "0".
            intent.putExtra("url",appurl_text);
            // Started from the application context, so it opens in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
}
