/*
 * Builds bottom-sheet dialogs with SlidingMenuFactory over a MainActivity that Robolectric sets
 * up, shows them in the activity's fragment manager, and checks their rows and callbacks. Every
 * dialog goes through show, which adds it under the tag menu, drains the main looper and lays its
 * view out by hand so the RecyclerView binds its row holders. Rows are then reached by adapter
 * position and clicked. The effect is read from values the listeners capture and from whether the
 * menu fragment is still attached.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zjut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Bottom-sheet menus of SlidingMenuFactory, shown over the main screen as their callers show them.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuFactoryTest {
    /**
     * setUp creates a fresh activity for each test, and the factory builds its dialogs for it.
     */
    private MainActivity activity;
    private SlidingMenuFactory factory;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        factory = new SlidingMenuFactory(activity);
    }

    private View show(BottomSlidingNewDialog dialog) {
        // The tag menu is the one the sort test later looks up to check dismissal.
        dialog.show(activity.getSupportFragmentManager(), "menu");
        // Idling the main looper runs the pending fragment transaction, so dialog.getView has a
        // view to return.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        // The view is measured at exactly 1080 wide and at most 1920 tall, then laid out at its
        // measured height; without this pass the RecyclerView binds no row holders for row() to
        // find.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    private static View row(View root, int position) {
        // Only positions bound during the layout in show have a view holder here.
        return ((RecyclerView) root.findViewById(R.id.menu_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sortMenuChecksTheCurrentSortAndReportsTheTappedRow() {
        // The current sort is name ascending; false is passed as it stands.
        BottomSlidingNewDialog dialog = factory.createSortOptionsDialog(false, new BaseItemSort(Sort.Type.name, Sort.Order.asc));
        // One-element arrays let the anonymous listener hand results back to the test; a position
        // of -1 means the listener never ran.
        final MenuItemBean[] tapped = new MenuItemBean[1];
        final int[] tappedPosition = {-1};
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean bean, View view, int position) {
                tapped[0] = bean;
                tappedPosition[0] = position;
            }
        });
        View root = show(dialog);

        // There are three sort rows, in the order time, name, size.
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.menu_list)).getAdapter().getItemCount());
        String[] texts = {activity.getString(R.string.file_sort_by_time), activity.getString(R.string.file_sort_by_name), activity.getString(R.string.file_sort_by_size)};
        for (int i = 0; i < texts.length; i++) {
            TextView text = (TextView) row(root, i).findViewById(R.id.menu_text);
            assertEquals(texts[i], text.getText().toString());
            // Only row 1, name, which is the current sort, has its text selected and its order
            // indicator visible.
            assertEquals(i == 1, text.isSelected());
            assertEquals(i == 1, row(root, i).findViewById(R.id.menu_order).getVisibility() == View.VISIBLE);
        }

        // Tapping the size row reports its bean and position 2. Once the looper idles, the menu
        // tag no longer resolves, so the tap also dismissed the dialog.
        row(root, 2).performClick();
        assertEquals(texts[2], tapped[0].text);
        assertEquals(2, tappedPosition[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("menu"));
    }

    @Test
    public void itemMenuShowsTheItemInItsTitleRow() {
        FileItem item = new FileItem();
        item.name = "report.pdf";
        item.size = 2048;
        item.modified_at = System.currentTimeMillis() / 1000;
        // The item has a preview permission, a lock, and a modified time in seconds.
        item.permissions = Collections.singletonList("item_preview");
        item.locked = true;
        // The single Share bean becomes row 0, below the title row that shows the item.
        View root = show(factory.createItemMenuDialog(item, Collections.singletonList(new MenuItemBean("Share"))));

        assertEquals("report.pdf", ((TextView) root.findViewById(R.id.album_name)).getText().toString());
        // locked set to true shows the lock tag in the title row.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lock_tag).getVisibility());
        assertEquals("Share", ((TextView) row(root, 0).findViewById(R.id.menu_text)).getText().toString());
    }

    @Test
    public void confirmDialogReportsConfirmAndCancel() {
        // events[0] records a confirm and events[1] records a cancel.
        final boolean[] events = new boolean[2];
        BottomSlidingNewDialog dialog = factory.createConfirmDialog("Remove the member?", "Remove", "Keep");
        dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(View v) {
                events[0] = true;
            }
        });
        View root = show(dialog);
        assertEquals("Remove the member?", ((TextView) root.findViewById(R.id.menu_title)).getText().toString());
        // The confirm listener is called on the click itself, with no looper idle needed.
        root.findViewById(R.id.menu_confirm).performClick();
        assertTrue(events[0]);

        events[0] = false;
        // A second dialog starts the cancel path, with the confirm flag reset and a new confirm
        // listener that must stay silent.
        dialog = factory.createConfirmDialog("Remove the member?", "Remove", "Keep");
        dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(View v) {
                events[0] = true;
            }
        });
        dialog.setOnDialogStateChangeListener(new OptionDialog.OnDialogStateChangeListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
                events[1] = true;
            }
        });
        root = show(dialog);
        assertEquals("Keep", ((TextView) root.findViewById(R.id.menu_cancel)).getText().toString());
        // Clicking the cancel button must reach onCancel once the looper runs, and must not call
        // the confirm listener.
        root.findViewById(R.id.menu_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events[1]);
        assertFalse(events[0]);
    }
}
