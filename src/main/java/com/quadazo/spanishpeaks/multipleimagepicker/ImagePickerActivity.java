/*
 * Shows the device's external MediaStore images in a three-column grid and delivers the user's
 * choice. onCreate reads the flags from the launching intent, builds the adapter and starts
 * GetAllImages, which queries file paths off the main thread and hands them to the adapter. A
 * plain tap sends the tapped path as a local broadcast and closes the activity. When multiple
 * selection is on, a long press opens an action mode in which taps toggle selection and the OK
 * item returns the chosen paths through setResult. Leaving the mode clears the selection, and
 * onDestroy cancels the loader.
 */
package com.quadazo.spanishpeaks.multipleimagepicker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvetix.imagepicker.ImageModel;
import com.renvetix.imagepicker.OnItemClickListener;
import com.renvetix.imagepicker.RecyclerViewTouchListener;
import com.quadazo.spanishpeaks.R;

import java.util.ArrayList;

public class ImagePickerActivity extends AppCompatActivity implements ActionMode.Callback, OnItemClickListener {

    /**
     * KEY_IMAGES carries a list of path strings in the result and KEY_IMAGE_URI a single path; the
     * last two keys are read from the launching intent.
     */
    public static final String KEY_IMAGES = "KEY_IMAGES";
    public static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";
    public static final String KEY_VIDEO_ENABLED = "KEY_VIDEO_ENABLED";
    public static final String KEY_ALLOW_MULTIPLE_SELECT = "KEY_ALLOW_MULTIPLE_SELECT";
    private ActionMode actionMode;
    private GetAllImages getAllImages;
    private boolean isVideoEnabled = false;
    private boolean allowMultipleSelect = true;
    private ImageGalleryAdapter imageGalleryAdapter;

    String projection[] = {MediaStore.Images.Media.DATA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Gallery");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.activity_image_picker_rcv);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // Taps and long presses on grid items reach onItemClick and onItemLongClick through this
        // listener, with this activity as the OnItemClickListener.
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(this, recyclerView, this));
        // When an intent is present, a missing extra reads as false, so multiple selection is off
        // unless the caller asks for it, replacing the field default of true.
        if (getIntent() != null) {
            isVideoEnabled = getIntent().getBooleanExtra(KEY_VIDEO_ENABLED, false);
            allowMultipleSelect = getIntent().getBooleanExtra(KEY_ALLOW_MULTIPLE_SELECT, false);
        }

        ImageGalleryAdapter.Builder builder = new ImageGalleryAdapter.Builder();
        builder.setAllowMultipleSelect(allowMultipleSelect);
        builder.with(this);
        builder.setOnItemClickListener(this);
        builder.setVideoEnabled(isVideoEnabled);
        imageGalleryAdapter = builder.build();
        recyclerView.setAdapter(imageGalleryAdapter);

        // The task is kept in a field so that onDestroy can cancel it and close its dialog.
        getAllImages = new GetAllImages();
        getAllImages.execute();

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_item_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear:
                // Finishing the mode triggers onDestroyActionMode, which clears the selection.
                actionMode.finish();
                return true;

            case R.id.menu_ok:
                if (allowMultipleSelect) {
                    ArrayList<Integer> imageSelected = imageGalleryAdapter.getSelectedItems();
                    ArrayList<ImageModel> galleryImages = imageGalleryAdapter.getImageModels();
                    // Exactly one selected position returns a single path under KEY_IMAGE_URI;
                    // zero or several return a list under KEY_IMAGES in ascending position order.
                    // For example, selecting positions 4 and 1 returns the paths of items 1 and
                    // then 4.
                    if (imageSelected.size() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_URI, galleryImages.get(imageSelected.get(0)).getImagePath());
                        setResult(RESULT_OK, intent);
                        finish();
                        return true;
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        for (Integer i : imageSelected) {
                            paths.add(galleryImages.get(i).getImagePath());
                        }

                        paths.trimToSize();
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGES, paths);
                        setResult(RESULT_OK, intent);
                        finish();
                        return true;
                    }
                }
                // Without multiple selection nothing is returned, though the click still counts as
                // handled; onItemLongClick never opens the mode in that case.
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        imageGalleryAdapter.clearSelections();
    }

    @Override
    public void onItemClick(int position, View view) {
        // While an action mode is open, a tap only toggles selection and does not pick an image.
        if (actionMode != null) {
            myToggleSelection(position);
            return;
        }
        // The model comes from the tag the adapter set under the app_name key, and its path is
        // sent as a local broadcast, not through setResult.
        ImageModel imageModel = (ImageModel) view.getTag(R.string.app_name);
        Log.e("Send_image", String.valueOf(imageModel.getImagePath()));
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", imageModel.getImagePath());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onItemLongClick(int position, View view) {
        if (!allowMultipleSelect) {
            return;
        }
        if (actionMode != null) {
            return;
        }
        // The mode has to exist before the toggle, because myToggleSelection sets the mode's
        // title.
        actionMode = startActionMode(this);
        myToggleSelection(position);

    }

    @Override
    protected void onDestroy() {
        // After a task is cancelled, onPostExecute does not run, so the dialog is closed here.
        getAllImages.cancel(true);
        getAllImages.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate lands here and returns RESULT_CANCELED with an empty
        // intent.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void myToggleSelection(int position) {
        imageGalleryAdapter.toggleSelection(position);
        // The title shows the new count through the selected_count format string, so after a third
        // selection it shows 3.
        String title = getString(R.string.selected_count, imageGalleryAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    /**
     * The MediaStore query runs on a worker thread, while onPreExecute and onPostExecute run on
     * the main thread, so the dialog and the adapter are touched only from the main thread.
     */
    private class GetAllImages extends AsyncTask<Void, Void, Void> {

        ArrayList<ImageModel> imageModels;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageModels = new ArrayList<>();
            progressDialog = ProgressDialog.show(ImagePickerActivity.this, "", "Getting all images...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            String selection = null;

            // A null selection and a null sort order return every external image in the provider's
            // default order.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);

            while (cursor.moveToNext()) {
                ImageModel m = new ImageModel();
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(dataColumn);
                m.setImagePath(path);
                imageModels.add(m);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The images are appended to what the adapter already holds, in cursor order.
            imageModels.trimToSize();
            imageGalleryAdapter.addImages(imageModels);
        }
    }

}
