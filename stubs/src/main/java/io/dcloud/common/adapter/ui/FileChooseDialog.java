// Stand-in for the runtime's file chooser (the runtime's core is not in the repo): a dialog that
// picks a file with the given intent (request code 1) or takes a photo into a new file of uris
// (request code 2); the answer comes back through the host's onActivityResult.
package io.dcloud.common.adapter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import io.dcloud.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooseDialog extends Dialog {
    /** The files photos are taken into. */
    public List<File> uris;

    public FileChooseDialog(final Context context, final Activity activity, final Intent intent) {
        super(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        Button file = new Button(context);
        file.setText(R.string.dcloud_common_choose_file);
        file.setOnClickListener(v -> activity.startActivityForResult(intent, 1));
        Button photo = new Button(context);
        photo.setText(R.string.dcloud_common_take_photo);
        photo.setOnClickListener(v -> {
            File target = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            uris = new ArrayList<>();
            uris.add(target);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".dc.fileprovider", target));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(capture, 2);
        });
        buttons.addView(file);
        buttons.addView(photo);
        setContentView(buttons);
    }
}
