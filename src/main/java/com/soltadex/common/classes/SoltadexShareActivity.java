/*
 * Builds the share body from the caption, description, link and thumb extras, one non-blank value
 * per line, and uses the caption as both the subject and the chooser title.
 */
package com.soltadex.common.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the IN_SHARE_* extras (caption, description, share link, thumb) on as an ACTION_SEND text share,
 * then closes.
 */
public class SoltadexShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("IN_SHARE_CAPTION");
        StringBuilder text = new StringBuilder();
        // This array's order sets the line order; missing or blank extras are skipped, so caption
        // "A" and link "L" give "A\nL".
        for (String key : new String[]{"IN_SHARE_CAPTION", "IN_SHARE_DESCRIPTION", "IN_SHARE_SHARELINK", "IN_SHARE_THUMB"}) {
            String value = getIntent().getStringExtra(key);
            if (value != null && value.trim().length() > 0) {
                text.append(value).append("\n");
            }
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        // The trim drops the newline left after the last line.
        share.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        startActivity(Intent.createChooser(share, title));
        // The chooser is already started, so finishing here leaves no empty screen behind it.
        finish();
    }
}
