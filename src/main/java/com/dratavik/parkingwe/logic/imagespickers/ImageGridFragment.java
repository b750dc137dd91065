/*
 * Shows the device's images, newest first, with a camera cell at position 0 when the config asks
 * for it. The grid is filled by LoadImagesTask off the main thread. Taps go to pick or openCamera,
 * which report to the host activity through Callback. The check marks read
 * config.getSelectedPaths(), which this code never changes itself, so the marks move only if the
 * host updates that list when called back. The file handed to the camera is kept across recreation
 * until its result arrives.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images, newest first, with a camera cell in front when the config asks
 * for it. Picks, unpicks and photos go to the host activity through Callback.
 */
public class ImageGridFragment extends Fragment {

    /**
     * This request code is matched in onActivityResult to recognise the camera's result.
     */
    private static final int REQUEST_CAMERA = 100;

    private Callback callback;
    private ImageConfig config;
    private final List<String> imagePaths = new ArrayList<>();
    private BaseAdapter adapter;
    private File cameraFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; otherwise this cast throws
        // ClassCastException.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment can be recreated while the camera app is in front, so the pending file
            // is restored to match the result that arrives later.
            cameraFile = (File) savedInstanceState.getSerializable("camera_file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_file", cameraFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The config comes from ImagePicker's static field, so ImagePicker.start must have run
        // before this screen was opened.
        config = ImagePicker.getConfig();
        View view = inflater.inflate(R.layout.imageselector_fragment, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.image_selector_grid);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With a camera cell, position 0 is the camera, and getItem shifts every other
                // position by one.
                if (config.isShowCamera() && position == 0) {
                    openCamera();
                } else {
                    pick((String) adapter.getItem(position));
                }
            }
        });
        callback.showTitle("所有图片");
        new LoadImagesTask().execute();
        return view;
    }

    private void pick(String path) {
        // In single-select mode a tap chooses the image outright.
        if (!config.isMultiSelect()) {
            callback.onImageSelected(path);
            return;
        }
        List<String> selected = config.getSelectedPaths();
        if (selected.contains(path)) {
            callback.onImageDeselected(path);
        } else if (selected.size() >= config.getMaxCount()) {
            ToastUtils.showText("最多选择" + config.getMaxCount() + "张图片");
        } else {
            callback.onImageAdded(path);
        }
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        // The camera is refused at the cap for the same reason a tenth pick is.
        if (config.isMultiSelect() && config.getSelectedPaths().size() >= config.getMaxCount()) {
            ToastUtils.showText("最多选择" + config.getMaxCount() + "张图片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty file is created before launch, and the camera writes the photo into it.
        cameraFile = ImageFileUtils.createImageFile(getActivity(), config.getSavePath());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraFile == null) {
            return;
        }
        // A zero-length file means nothing was written, so a cancelled or failed capture deletes
        // the empty placeholder instead of reporting it.
        if (resultCode == Activity.RESULT_OK && cameraFile.length() > 0) {
            callback.onCameraCaptured(cameraFile);
        } else {
            cameraFile.delete();
        }
        // Cleared so that a later result cannot report the same file again.
        cameraFile = null;
    }

    private class LoadImagesTask extends AsyncTask<Void, Void, List<String>> {
        /**
         * Captured when the task is created on the main thread, so the background query does not
         * call getActivity.
         */
        private final Context appContext = getActivity().getApplicationContext();

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> paths = new ArrayList<>();
            // Only the file-path column is read, for rows with a size above 0, newest added first.
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file is gone from disk are skipped.
                    if (path != null && new File(path).exists()) {
                        paths.add(path);
                    }
                }
                cursor.close();
            }
            return paths;
        }

        @Override
        protected void onPostExecute(List<String> paths) {
            // The list is refilled in place because the adapter reads this same list.
            imagePaths.clear();
            imagePaths.addAll(paths);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_IMAGE = 1;

        private int offset() {
            return config.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return imagePaths.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // The camera cell has no item, and onItemClick never passes it to pick.
            return position < offset() ? null : imagePaths.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled camera cell from being reused as an image cell.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? TYPE_CAMERA : TYPE_IMAGE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == TYPE_CAMERA) {
                return convertView != null ? convertView : LayoutInflater.from(getActivity())
                        .inflate(R.layout.imageselector_item_camera, parent, false);
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.imageselector_item_image, parent, false);
            }
            String path = (String) getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_selector_image);
            ImageView checkView = (ImageView) convertView.findViewById(R.id.image_selector_check);
            config.getImageLoader().load(getActivity(), path, imageView);
            // The check mark appears only in multi-select mode, and it is on when the path is in
            // the config's selected list.
            checkView.setVisibility(config.isMultiSelect() ? View.VISIBLE : View.GONE);
            checkView.setSelected(config.getSelectedPaths().contains(path));
            return convertView;
        }
    }

    public interface Callback {
        void showTitle(String title);

        void onImageSelected(String path);

        void onImageDeselected(String path);

        void onCameraCaptured(File file);

        void onImageAdded(String path);
    }
}
