/*
 * Builds an AlertDialog whose message puts the five PropertiesModel values on separate lines, in a
 * fixed order, and shows it at once from the constructor, so callers keep no reference.
 */
package com.hd.videoplayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.hd.videoplayer.data.PropertiesModel;

/**
 * Shows a video's properties as soon as it is constructed, with a button that closes it.
 */
public class MediaFilePropertiesDialog {

    public MediaFilePropertiesDialog(Activity activity, PropertiesModel propertiesModel) {
        // The null listener on the positive button means pressing Ok only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Properties")
                .setMessage("File name: " + propertiesModel.getFileName()
                        + "\nLocation: " + propertiesModel.getLocation()
                        + "\nResolution: " + propertiesModel.getResolution()
                        + "\nDuration: " + propertiesModel.getDuration()
                        + "\nSize: " + propertiesModel.getSize())
                .setPositiveButton("Ok", null)
                .show();
    }
}
