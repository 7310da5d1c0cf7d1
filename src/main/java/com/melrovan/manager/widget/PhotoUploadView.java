package com.melrovan.manager.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of uploaded photo thumbnails followed by an "add" cell. The add cell asks the listener to
 * pick a photo; the host uploads the picked file and hands the local path and the returned URL to
 * bindPhoto. getPhotoList returns those URLs.
 */
public class PhotoUploadView extends LinearLayout {

    public interface OnPhotoUploadListener {
        void photoPick();
    }

    private final List<String> photoUrls = new ArrayList<>();
    private final TextView addView;
    private final int cellSize;
    private final int cellMargin;
    private OnPhotoUploadListener photoUploadListener;

    public PhotoUploadView(Context context) {
        this(context, null);
    }

    public PhotoUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        cellSize = (int) (72 * density + 0.5f);
        cellMargin = (int) (8 * density + 0.5f);

        addView = new TextView(context);
        addView.setText("+");
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        addView.setTextColor(0xFF999999);
        addView.setGravity(Gravity.CENTER);
        addView.setBackgroundColor(0xFFF0F0F0);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoUploadListener != null) {
                    photoUploadListener.photoPick();
                }
            }
        });
        addView(addView, cellParams());
    }

    private LayoutParams cellParams() {
        LayoutParams params = new LayoutParams(cellSize, cellSize);
        params.rightMargin = cellMargin;
        return params;
    }

    public void setPhotoUploadListener(OnPhotoUploadListener listener) {
        this.photoUploadListener = listener;
    }

    /**
     * Adds a thumbnail of the local file in front of the add cell and records the uploaded URL.
     * An empty URL is ignored.
     */
    public void bindPhoto(String localPath, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        photoUrls.add(url);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFF0F0F0);
        imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
        addView(imageView, getChildCount() - 1, cellParams());
    }

    /**
     * The uploaded URLs in the order they were bound; never null.
     */
    public List<String> getPhotoList() {
        return new ArrayList<>(photoUrls);
    }
}
