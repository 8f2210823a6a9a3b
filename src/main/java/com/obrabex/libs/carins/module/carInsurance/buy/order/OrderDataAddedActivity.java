/*
 * Lets the user fill one photo slot for each required document of an insurance order, upload each
 * picked photo, and then commit the order. A tap stores the slot's type and opens the photo wall.
 * onActivityResult then finds the slot by that type, a worker thread decodes a thumbnail, and the
 * photo is compressed and submitted. Only one upload runs at a time, and the rest wait in
 * photoViewList. Callbacks are static nested classes that hold the activity and run their
 * follow-up steps on it. hasSelectPhoto and currentSelectedType go into the saved state, and each
 * slot saves and restores itself through the same Bundle.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.AlertDialogBuilder;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.title.TitleActionListener;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.IStateStragegy;
import com.obrabex.libs.carins.service.image.ImageLoader;
import com.obrabex.libs.carins.service.image.ImageUrlBuilder;
import com.obrabex.libs.carins.service.compress.FileCompressCallback;
import com.obrabex.libs.carins.service.compress.FileCompressTask;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;
import com.obrabex.libs.carins.service.photowall.PhotoWallResultParser;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待完善资料
 *
 */
public class OrderDataAddedActivity extends BaseActivity {

    /**
     * Read from the intent in readArguments. onCreate finishes the page when this or stateStrategy
     * is missing, so later code uses both without null checks.
     */
    CarInsuranceOrderInfo orderInfo;
    IStateStragegy stateStrategy;
    /**
     * Set once any photo is placed in a slot, and cleared only after a successful commit. While it
     * is true, back shows a dialog instead of leaving.
     */
    boolean hasSelectPhoto = false;
    /**
     * True from the start of a compress until SubmitPhotoCallback.next runs, whether the upload
     * worked or failed.
     */
    boolean isUploading = false;
    /**
     * Type of the slot whose photo wall is open. It is set on tap, read and cleared in
     * onActivityResult, and kept across recreation through onSaveInstanceState.
     */
    String currentSelectedType;
    /**
     * Slots keyed by entity type, which is the key onActivityResult looks up. If two entities
     * share a type, only the later view stays here, although both are shown.
     */
    private Map<String, PhotoItemView> photoViews = new HashMap<String, PhotoItemView>();
    /**
     * Slots waiting while another upload runs; SubmitPhotoCallback.next always serves the head
     * first.
     */
    List<PhotoItemView> photoViewList = new ArrayList<PhotoItemView>();

    /**
     * Width 0 with weight 1, in a row whose weight sum is 3, gives each slot a third of the row.
     * This holds even in a shorter last row.
     */
    private PhotoItemView createPhotoView(OrderDataAddedInfoEntity entity, Bundle savedInstanceState) {
        PhotoItemView photoItemView = new PhotoItemView(this, entity, savedInstanceState);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        photoItemView.setLayoutParams(layoutParams);
        photoItemView.setPhotoClickListener(new PhotoClickListener(this, entity, photoItemView));
        return photoItemView;
    }

    /**
     * Both objects travel as Serializable extras under the keys that readArguments reads back.
     */
    public static void start(Activity activity, CarInsuranceOrderInfo orderInfo, IStateStragegy stateStragegy) {
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance order dataAdded");
        Intent intent = new Intent(activity, OrderDataAddedActivity.class);
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("state_stragegy", stateStragegy);
        activity.startActivity(intent);
    }

    private void uploadPhoto(PhotoItemView photoItemView) {
        // only one upload at a time; the others wait in photoViewList
        if (isUploading) {
            photoItemView.setWaiting(true);
            photoViewList.add(photoItemView);
            return;
        }
        // Reached only when no upload runs. The slot leaves the queue (remove drops only its first
        // entry if it was queued twice), and its local file is compressed; CompressCallback then
        // submits the result.
        isUploading = true;
        photoItemView.setWaiting(false);
        photoViewList.remove(photoItemView);
        ArrayList<File> srcFiles = new ArrayList<File>();
        srcFiles.add(new File(photoItemView.getLocalPath()));
        compressFiles(srcFiles, new CompressCallback(this, photoItemView));
    }

    /**
     * Called from CompressCallback with the compressed copy's path. The answer goes to
     * SubmitPhotoCallback, which frees the upload slot either way.
     */
    private void submitPhoto(PhotoItemView photoItemView, String filePath) {
        OrderApi.submitPhoto(orderInfo.getOrderId(), photoItemView.getPhotoType(),
                filePath, new SubmitPhotoCallback(this, photoItemView));
    }

    /**
     * The loading indicator shown here is dismissed by PhotoLoadCallback once the thread posts its
     * result back to the UI thread.
     */
    private void loadPhotoAsync(String filePath, PhotoLoadListener resultCallback) {
        LoadingHelper.show(this);
        PhotoLoadCallback photosLoadCallback = new PhotoLoadCallback(this, resultCallback);
        PhotoLoadThread photoLoadThread = new PhotoLoadThread(this, filePath, photosLoadCallback);
        photoLoadThread.start();
    }

    private void compressFiles(ArrayList<File> files, FileCompressCallback compressCallback) {
        FileCompressTask fileCompressTask = new FileCompressTask(files, compressCallback);
        fileCompressTask.start();
    }

    /**
     * Extras always come from the intent; only the two flags come from savedInstanceState. Returns
     * false when either extra is missing, which makes onCreate finish.
     */
    private boolean readArguments(Bundle saveInstanceState) {
        orderInfo = (CarInsuranceOrderInfo) getIntent().getSerializableExtra("order_info");
        stateStrategy = (IStateStragegy) getIntent().getSerializableExtra("state_stragegy");

        if (saveInstanceState != null) {
            hasSelectPhoto = saveInstanceState.getBoolean("key_has_select_photo");
            currentSelectedType = saveInstanceState.getString("key_current_selected_type");
        }

        return orderInfo != null && stateStrategy != null;
    }

    private void initTitle() {
        ClaimsTitleFragment titleFrag = (ClaimsTitleFragment) getFragmentManager().findFragmentById(R.id.order_data_added_layout_title);
        titleFrag.setTitle("补充资料");
        titleFrag.setListener(new TitleBackListener(this));
    }

    private void initViews(Bundle savedInstanceState) {
        initTitle();
        ImageView companyImg = (ImageView) findViewById(R.id.order_data_added_img_icon);
        String url = ImageUrlBuilder.build(orderInfo.getCompanySquareLogo());
        ImageLoader.display(url, companyImg, "type_rect");
        findViewById(R.id.order_data_added_btn_commit).setOnClickListener(new CommitClickListener(this));
        initPhotoGrid(savedInstanceState);
    }

    final List<PhotoItemView> getAllPhotoViews() {
        List<PhotoItemView> photoItemViews = new ArrayList<PhotoItemView>();
        for (PhotoItemView itemView : photoViews.values()) {
            photoItemViews.add(itemView);
        }

        return photoItemViews;
    }

    /**
     * Lays the entities out three per row. Example: 7 entities give 7 / 3 + 1 = 3 rows, and the
     * last row holds 7 - 2 * 3 = 1 slot. Six entities give exactly 2 full rows, and an empty list
     * gives no rows.
     */
    private void initPhotoGrid(Bundle savedInstanceState) {
        LinearLayout layoutPhotos = (LinearLayout) findViewById(R.id.order_data_added_layout_photo);
        List<OrderDataAddedInfoEntity> addedInfoEntities = orderInfo.getDataAddedInfoEntity();
        int lineCount = addedInfoEntities.size() % 3 == 0 ? addedInfoEntities.size() / 3 : addedInfoEntities.size() / 3 + 1;
        for (int i = 0; i < lineCount; ++i) {
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            int hPadding = DensityUtil.dp2px(this, 7);
            int vPadding = DensityUtil.dp2px(this, 17);
            line.setPadding(hPadding, 0, hPadding, vPadding);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            line.setWeightSum(3.0f);
            // Only the last row may hold fewer than three slots; every earlier row takes three.
            int count = lineCount == i + 1 ? addedInfoEntities.size() - i * 3 : 3;
            for (int j = 0; j < count; ++j) {
                OrderDataAddedInfoEntity entity = addedInfoEntities.get(i * 3 + j);
                PhotoItemView photoItemView = createPhotoView(entity, savedInstanceState);
                this.photoViews.put(entity.getType(), photoItemView);
                line.addView(photoItemView);
            }

            layoutPhotos.addView(line);
        }
    }

    /**
     * Once a photo has been placed, back only opens the dialog, and its buttons decide whether to
     * leave.
     */
    final void handleBack() {
        if (hasSelectPhoto) {
            showUploadingDialog();
            return;
        }
        OrderNavigator.backToOrderList(this);
        finish();
    }

    private void showUploadingDialog() {
        new AlertDialogBuilder(this)
                .setMessage("您的资料正在上传中，如果返回已上传资料将不会保存")
                .setPositiveButton("继续上传", new ContinueUploadListener(this))
                .setNegativeButton("不传了", new CancelUploadListener(this))
                .create().show();
    }

    /**
     * Every slot must report a photo before the commit request goes out; with no slots the check
     * passes at once. CommitCallback dismisses the loading shown here.
     */
    final void submit() {
        if (!isAllPhotosAdded()) {
            ToastUtils.show(this, "请添加完成所有图片");
            return;
        }
        LoadingHelper.show(this);
        OrderApi.commitData(orderInfo.getOrderId(), new CommitCallback(this));
    }

    private boolean isAllPhotosAdded() {
        for (PhotoItemView photoItemView : this.getAllPhotoViews()) {
            if (!photoItemView.isPhotoAdded())
                return false;
        }
        return true;
    }

    /**
     * Runs LoadPhotosTask on a new thread, so thumbnails of restored slots are decoded off the UI
     * thread.
     */
    final void startWorker() {
        new Thread(new LoadPhotosTask(this)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first returned path is used. An empty path, an empty list or a null list all
        // just clear currentSelectedType.
        List<String> result = PhotoWallResultParser.parse(requestCode, resultCode, data);
        if (result != null && result.size() > 0) {
            String filePath = result.get(0);
            if (TextUtils.isEmpty(filePath)) {
                currentSelectedType = null;
                return;
            }
            // The type stored at tap time picks the slot. A type with no slot finds no view, and
            // the pick is dropped.
            PhotoItemView photoItemView = this.photoViews.get(currentSelectedType);
            if (photoItemView != null) {
                loadPhotoAsync(filePath, new PhotoResultCallback(this, photoItemView));
            }
            currentSelectedType = null;
        } else {
            currentSelectedType = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a page missing its extras closes without building any
        // views.
        boolean valid = readArguments(savedInstanceState);
        if (!valid) {
            finish();
            return;
        }
        setContentView(R.layout.activity_car_insurance_order_data_added);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through handleBack, so the upload dialog also guards
        // the hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each slot writes into this Bundle, which onCreate later passes through initViews to
        // createPhotoView for every new slot.
        outState.putBoolean("key_has_select_photo", hasSelectPhoto);
        outState.putString("key_current_selected_type", currentSelectedType);
        for (PhotoItemView photoItemView : getAllPhotoViews()) {
            photoItemView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /** A slot's tap: remembers its type and opens the photo wall. */
    static class PhotoClickListener implements View.OnClickListener {
        /**
         * Request code handed to the photo wall. onActivityResult passes every result, along with
         * its request code, to PhotoWallResultParser.parse.
         */
        static final int REQUEST_CODE = 2001;
        private final OrderDataAddedActivity activity;
        private final OrderDataAddedInfoEntity entity;

        PhotoClickListener(OrderDataAddedActivity activity, OrderDataAddedInfoEntity entity, PhotoItemView photoItemView) {
            this.activity = activity;
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            activity.currentSelectedType = entity.getType();
            PhotoWallResultParser.openPhotoWall(activity, REQUEST_CODE);
        }
    }

    /** A picked photo's thumbnail, or null when the file is no image. */
    interface PhotoLoadListener {
        void onPhotoLoaded(String path, Bitmap thumbnail);
    }

    /** Ends the loading shown by loadPhotoAsync and hands the thumbnail on, unless the page closed. */
    static class PhotoLoadCallback {
        private final OrderDataAddedActivity activity;
        private final PhotoLoadListener listener;

        PhotoLoadCallback(OrderDataAddedActivity activity, PhotoLoadListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Dismisses first, so the indicator goes away even when the page is finishing and the
         * result is dropped.
         */
        void onLoaded(String path, Bitmap thumbnail) {
            LoadingHelper.dismiss(activity);
            if (!activity.isFinishing()) {
                listener.onPhotoLoaded(path, thumbnail);
            }
        }
    }

    static class PhotoLoadThread extends Thread {
        private final OrderDataAddedActivity activity;
        private final String path;
        private final PhotoLoadCallback callback;

        PhotoLoadThread(OrderDataAddedActivity activity, String path, PhotoLoadCallback callback) {
            this.activity = activity;
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Decoding runs on this thread; only the callback is posted to the UI thread.
            final Bitmap thumbnail = PhotoItemView.loadThumbnail(path);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(path, thumbnail);
                }
            });
        }
    }

    /** The picked photo goes into its slot and into the upload queue. */
    static class PhotoResultCallback implements PhotoLoadListener {
        private final OrderDataAddedActivity activity;
        private final PhotoItemView photoItemView;

        PhotoResultCallback(OrderDataAddedActivity activity, PhotoItemView photoItemView) {
            this.activity = activity;
            this.photoItemView = photoItemView;
        }

        @Override
        public void onPhotoLoaded(String path, Bitmap thumbnail) {
            // A failed decode leaves the slot untouched, queues nothing and leaves hasSelectPhoto
            // as it was.
            if (thumbnail == null) {
                ToastUtils.show(activity, "图片读取失败");
                return;
            }
            photoItemView.setPhoto(path, thumbnail);
            activity.hasSelectPhoto = true;
            activity.uploadPhoto(photoItemView);
        }
    }

    /**
     * Links the compress step to the upload. On success the first compressed file is submitted; on
     * failure the same path as a failed upload runs.
     */
    static class CompressCallback implements FileCompressCallback {
        private final OrderDataAddedActivity activity;
        private final PhotoItemView photoItemView;

        CompressCallback(OrderDataAddedActivity activity, PhotoItemView photoItemView) {
            this.activity = activity;
            this.photoItemView = photoItemView;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void onCompressed(ArrayList<File> files) {
            activity.submitPhoto(photoItemView, files.get(0).getPath());
        }

        @Override
        public void onCompressFailed() {
            // Going through SubmitPhotoCallback.onFail marks the slot not uploaded and shows the
            // message. Through next, it also clears isUploading and starts the next queued slot;
            // without this, isUploading would stay true and every later pick would only queue.
            new SubmitPhotoCallback(activity, photoItemView).onFail(ApiRequest.ERROR_PARSE, "图片压缩失败");
        }
    }

    /** Marks the slot, frees the upload slot and starts the next waiting photo. */
    static class SubmitPhotoCallback implements ApiRequest.Callback {
        private final OrderDataAddedActivity activity;
        private final PhotoItemView photoItemView;

        SubmitPhotoCallback(OrderDataAddedActivity activity, PhotoItemView photoItemView) {
            this.activity = activity;
            this.photoItemView = photoItemView;
        }

        @Override
        public void onSuccess(JSONObject data) {
            photoItemView.setUploaded(true);
            next();
        }

        @Override
        public void onFail(int code, String msg) {
            photoItemView.setUploaded(false);
            ToastUtils.show(activity, msg);
            next();
        }

        /**
         * isUploading is cleared before calling uploadPhoto, so the head of the queue starts
         * instead of being queued again. uploadPhoto then removes it from the list.
         */
        private void next() {
            activity.isUploading = false;
            if (!activity.photoViewList.isEmpty()) {
                activity.uploadPhoto(activity.photoViewList.get(0));
            }
        }
    }

    /** Reloads the thumbnails of slots that came back from saved state with a photo. */
    static class LoadPhotosTask implements Runnable {
        private final OrderDataAddedActivity activity;

        LoadPhotosTask(OrderDataAddedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Slots without a local path are skipped. Each decoded thumbnail, which may be null,
            // is posted to the UI thread as soon as it is ready.
            for (final PhotoItemView photoItemView : activity.getAllPhotoViews()) {
                if (photoItemView.getLocalPath() != null) {
                    final Bitmap thumbnail = PhotoItemView.loadThumbnail(photoItemView.getLocalPath());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoItemView.showThumbnail(thumbnail);
                        }
                    });
                }
            }
        }
    }

    static class CommitClickListener implements View.OnClickListener {
        private final OrderDataAddedActivity activity;

        CommitClickListener(OrderDataAddedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submit();
        }
    }

    /** Committed: the order as the insurer now has it goes through the strategy, and this page ends. */
    static class CommitCallback implements OrderApi.OrderCallback {
        private final OrderDataAddedActivity activity;

        CommitCallback(OrderDataAddedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOrder(CarInsuranceOrderInfo order) {
            LoadingHelper.dismiss(activity);
            // Cleared so that handleBack no longer opens the upload dialog.
            activity.hasSelectPhoto = false;
            // The strategy receives the order as the server returned it and picks the next screen.
            activity.stateStrategy.transform(activity, order);
            activity.finish();
        }

        @Override
        public void onFail(int code, String msg) {
            // On failure the page stays with its slots as they are, so the user can commit again.
            LoadingHelper.dismiss(activity);
            ToastUtils.show(activity, msg);
        }
    }

    /**
     * Only closes the dialog; the page and any running or queued upload carry on.
     */
    static class ContinueUploadListener implements DialogInterface.OnClickListener {
        ContinueUploadListener(OrderDataAddedActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class CancelUploadListener implements DialogInterface.OnClickListener {
        private final OrderDataAddedActivity activity;

        CancelUploadListener(OrderDataAddedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Navigates to the order list from the dialog's negative button.
            OrderNavigator.backToOrderList(activity);
        }
    }

    static class TitleBackListener implements TitleActionListener {
        private final OrderDataAddedActivity activity;

        TitleBackListener(OrderDataAddedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackClick() {
            activity.handleBack();
        }
    }
}
