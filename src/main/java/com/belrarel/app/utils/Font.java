package com.belrarel.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Font {

    /**
     * Static, so one loaded typeface is shared by every Font instance. It stays null until
     * initFont has run.
     */
    static Typeface font;
    private final static String FONT = "fonts/OpenSans-Regular.ttf";

    public Font() {

    }

    //set font for textview.
    public void setFont(TextView... textViews) {
        for (TextView text : textViews) {
            text.setTypeface(font);
        }
    }

    //set font for button.
    public void setFont(Button... buttons) {
        for (Button button : buttons) {
            button.setTypeface(font);
        }
    }

    //set font for edittext.
    public void setFont(EditText... editTexts) {
        for (EditText edit : editTexts) {
            edit.setTypeface(font);
        }
    }

    //Initialize our font to be used by app
    public static Font initFont(Context context) {
        // Each call loads the asset again and replaces the shared typeface for all later setFont
        // calls.
        font = Typeface.createFromAsset(context.getAssets(), FONT);
        return new Font();
    }
}
