/*
 * The share text is built once in show and stored in a new listener, together with the label array
 * the dialog displays, so each click only builds an ACTION_SEND intent. Every row sends the same
 * subject and text; the picked row changes nothing but the chooser's title.
 */
package com.evmeRen.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A list of share channels; each one sends "title url #tags" as plain text through the system
 * chooser.
 */
public final class ShareDialog implements DialogInterface.OnClickListener {
    /** Index = channel id. */
    private static final String[] CHANNELS = {null, "Facebook", "Twitter", "Google+", "E-mail", "Other"};

    private final Context context;
    private final String[] labels;
    private final String title;
    private final String text;

    private ShareDialog(Context context, String[] labels, String title, String text) {
        this.context = context;
        this.labels = labels;
        this.title = title;
        this.text = text;
    }

    /**
     * @param channels channel ids 1-5 (Facebook, Twitter, Google+, e-mail, other); others are skipped
     * @param tags     comma-separated, appended as hashtags
     * @return the dialog, already shown
     */
    public static AlertDialog show(Context context, int[] channels, String title, String url, String tags,
                                   Drawable icon, String dialogTitle) {
        // Example: title "A", url "u" and tags " x, ,y" split into " x", " " and "y". Trimming
        // drops the blank one, giving "A u #x #y". A null tags adds nothing.
        StringBuilder text = new StringBuilder(title).append(' ').append(url);
        if (tags != null) {
            for (String tag : tags.split(",")) {
                tag = tag.trim();
                if (tag.length() > 0) {
                    text.append(" #").append(tag);
                }
            }
        }
        ArrayList<String> labels = new ArrayList<String>();
        for (int channel : channels) {
            // Index 0 holds null, so the lower bound keeps it out. Repeated ids add the same label
            // again, and a list with no valid ids gives an empty dialog.
            if (channel > 0 && channel < CHANNELS.length) {
                labels.add(CHANNELS[channel]);
            }
        }
        // The listener gets this same array, so which in onClick indexes the label of the tapped
        // row.
        String[] items = labels.toArray(new String[0]);
        return new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(dialogTitle)
                .setItems(items, new ShareDialog(context, items, title, text.toString()))
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent start = Intent.createChooser(send, labels[which]);
        // A new task is required when context is not an Activity; starting an activity from any
        // other context needs it.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(start);
        } catch (ActivityNotFoundException e) {
            // nothing can share on this device
        }
    }
}
