/*
 * Shows saved CalculateEntity results read through DeadList under the key
 * "collect_cost_of_car_list", in reverse of their stored order. With no saved items it shows an
 * empty layout whose button simply closes the screen. Otherwise a tap opens the item's detail
 * screen and a long press opens a delete dialog. Confirming a delete removes the item from both
 * dataList and the stored list, mapping the display position back to the stored index. When the
 * last item goes, the screen switches to the empty layout.
 */
package com.elrara.apps.carcalc.calculate.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateEntity;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;

public class CollectActivity extends Activity {
    private ListView listView;
    private Button toCountButton;
    private CollectListAdapter listAdapter;
    private TextView titleBarTitleTextView;
    private ImageView titleBarReturnImageView;

    /**
     * Items in display order, the reverse of the stored order; display positions index this list
     * directly.
     */
    private ArrayList<CalculateEntity> dataList;

    /**
     * Launches this screen from the given activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CollectActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListData();
        // The layout is chosen once here from the loaded data. After that only a delete can switch
        // it, and only to the empty layout.
        if (isListDataEmpty()) {
            setContentView(R.layout.activity_collect_empty);
            toCountButton = (Button) findViewById(R.id.button_collect_to_count);
            toCountButton.setOnClickListener(new ToCountButtonListener());
        } else {
            setContentView(R.layout.activity_collect);
            listView = (ListView) findViewById(R.id.listview_collect);
            setupCollectListView();
        }
        // This runs after whichever layout was set, so the title bar lookups search the layout now
        // shown.
        initTitleBar();
        setupTitleBar();
    }

    private void initTitleBar() {
        titleBarTitleTextView = (TextView) findViewById(R.id.textview_title_bar_title);
        titleBarReturnImageView = (ImageView) findViewById(R.id.imageview_title_bar_return);
    }

    private boolean isListDataEmpty() {
        return dataList.size() == 0;
    }

    private void initListData() {
        dataList = new ArrayList<CalculateEntity>();
        DeadList<CalculateEntity> storedList = new DeadList<CalculateEntity>(this,
                "collect_cost_of_car_list", -1, null);
        Log.d("hhh", storedList.size() + "");
        // Walks the stored list backwards, so stored [A, B, C] is displayed as [C, B, A].
        for (int i = storedList.size() - 1; i >= 0; i --) {
            dataList.add(storedList.getList().get(i));
        }
    }

    private void setupTitleBar() {
        titleBarTitleTextView.setText("收藏中心");
        titleBarReturnImageView.setImageResource(R.drawable.title_bar_return_icon);
        titleBarReturnImageView.setOnClickListener(new ReturnButtonClickListener());
    }

    private void setupCollectListView() {
        listAdapter = new CollectListAdapter(this, dataList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new CollectListClickListener());
        listView.setOnItemLongClickListener(new CollectListLongClickListener());
    }

    /**
     * One listener class serves both buttons and tells them apart by view id. Each listener keeps
     * the long-pressed position for the delete.
     */
    private void showDeleteDialog(int index) {
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window gets the custom layout, because AlertDialog
        // installs its own content when first shown and would replace a layout set earlier.
        dialog.show();
        setDeleteDialog(dialogLayout, dialog);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.button_delete_cancel);
        Button confirmButton = (Button) dialogLayout.findViewById(R.id.button_delete_confirm);
        cancelButton.setOnClickListener(new DialogButtonListener(dialog, index));
        confirmButton.setOnClickListener(new DialogButtonListener(dialog, index));
    }

    private void setDeleteDialog(LinearLayout dialogLayout, Dialog dialog) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog is 80% of the screen width; a 1080-pixel-wide display gives 864.
        p.width = (int)(width * 0.8);
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setContentView(dialogLayout);
    }

    private class ReturnButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class ToCountButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class CollectListClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // The clicked position is used directly as the index into dataList.
            CalculateEntity entity = dataList.get(index);
            CollectDetailActivity.start(CollectActivity.this, entity);
        }
    }

    private class CollectListLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
            showDeleteDialog(index);
            // Returning true consumes the long press, so it does not also fire as a normal click.
            return true;
        }
    }

    private class DialogButtonListener implements View.OnClickListener {
        private Dialog dialog;
        private int position;

        public DialogButtonListener(Dialog dialog, int position) {
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_delete_cancel:
                break;
            case R.id.button_delete_confirm:
                // The in-memory list is updated first. The stored list opened next is a separate
                // object, so its size is still the count from before the delete.
                dataList.remove(position);
                // With 3 stored items, display position 0 maps to stored index 2 and position 2
                // maps to stored index 0.
                DeadList<CalculateEntity> storedList = new DeadList<CalculateEntity>(getApplicationContext(),
                        "collect_cost_of_car_list", -1, null);
                // stored list is in reverse order of the displayed list
                storedList.remove(storedList.size() - 1 - position);
                // Redraws the list after the removal.
                listAdapter.notifyDataSetChanged();
                Tip.show(CollectActivity.this, "删除成功！");
                // After the last delete, the empty layout replaces the list layout. The title bar
                // views must then be looked up and set up again, because the old references belong
                // to the replaced layout.
                if (isListDataEmpty()) {
                    setContentView(R.layout.activity_collect_empty);
                    toCountButton = (Button) findViewById(R.id.button_collect_to_count);
                    toCountButton.setOnClickListener(new ToCountButtonListener());
                    initTitleBar();
                    setupTitleBar();
                }
                break;
            }
            // The dialog closes for both buttons, whether or not anything was deleted.
            dialog.dismiss();
        }
    }
}
