/*
 * Holds the three views of one folder row, looked up by id once in the constructor so adapters
 * reuse them. A layout with other view types at those ids fails the casts.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.twentyfouropen.android.R;

public class FolderViewHolder {
    public TextView folderName;
    public ImageView folderEditImage;
    public View messageIndicator;

    public FolderViewHolder(View v) {
        folderName = (TextView) v.findViewById(R.id.folder_name_view);
        folderEditImage = (ImageView) v.findViewById(R.id.folder_edit_img);
        messageIndicator = v.findViewById(R.id.message_indicator);
    }
}
