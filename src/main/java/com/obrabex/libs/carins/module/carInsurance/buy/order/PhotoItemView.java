/*
 * Shows one requested photo slot and keeps the two facts the upload flow needs: the picked file's
 * path and whether its upload succeeded. The owning screen picks a photo, decodes a thumbnail with
 * loadThumbnail and calls setPhoto. It then drives the label with setWaiting and setUploaded.
 * saveState and the constructor's savedState carry the path and the flag across recreation, keyed
 * by the photo type, so no two slots may share a type.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.libs.carins.R;

/**
 * One slot of the photos an insurer asks for: the picked photo, its name and its upload state.
 * The path and the uploaded flag are kept in the activity's saved state under the photo's type.
 */
public class PhotoItemView extends LinearLayout {

    private final OrderDataAddedInfoEntity entity;
    private final ImageView photoImg;
    private final TextView stateTxt;
    private String localPath;
    private boolean uploaded;

    public PhotoItemView(Context context, OrderDataAddedInfoEntity entity, Bundle savedState) {
        super(context);
        this.entity = entity;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_order_photo_item, this, true);
        photoImg = (ImageView) findViewById(R.id.order_photo_img);
        stateTxt = (TextView) findViewById(R.id.order_photo_txt_state);
        ((TextView) findViewById(R.id.order_photo_txt_name)).setText(entity.getName());
        if (savedState != null) {
            localPath = savedState.getString("photo_path_" + entity.getType());
            uploaded = savedState.getBoolean("photo_added_" + entity.getType());
        }
        // There are three labels. Uploaded wins. With no path the slot asks for a photo. A path
        // that was not uploaded means the upload failed, and the slot asks to pick again.
        stateTxt.setText(uploaded ? "已上传" : localPath == null ? "点击添加" : "上传失败，点击重选");
    }

    /** A thumbnail about 240 pixels wide, or null when the file is no image. */
    static Bitmap loadThumbnail(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This first pass only reads the size into outWidth. For a file that is no image outWidth
        // is -1, which gives a sample size of 1, and the second decode returns null.
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        // Example: a photo 1000 pixels wide gives 1000 / 240 = 4 and decodes about 250 wide. A
        // photo narrower than 480 pixels stays at full size.
        opts.inSampleSize = Math.max(1, opts.outWidth / 240);
        return BitmapFactory.decodeFile(path, opts);
    }

    public void setPhotoClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** A new photo, not yet uploaded. */
    public void setPhoto(String path, Bitmap thumbnail) {
        // The label is left to setWaiting or setUploaded. Saved state keeps only the path, not the
        // thumbnail.
        localPath = path;
        uploaded = false;
        photoImg.setImageBitmap(thumbnail);
    }

    void showThumbnail(Bitmap thumbnail) {
        photoImg.setImageBitmap(thumbnail);
    }

    /** True: queued behind another upload; false: its own upload runs. */
    public void setWaiting(boolean waiting) {
        stateTxt.setText(waiting ? "等待上传" : "上传中");
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
        stateTxt.setText(uploaded ? "已上传" : "上传失败，点击重选");
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPhotoType() {
        return entity.getType();
    }

    /** Added means the insurer has it: the upload succeeded. */
    public boolean isPhotoAdded() {
        return uploaded;
    }

    public void saveState(Bundle outState) {
        outState.putString("photo_path_" + entity.getType(), localPath);
        outState.putBoolean("photo_added_" + entity.getType(), uploaded);
    }
}
