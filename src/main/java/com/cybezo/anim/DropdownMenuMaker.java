/*
 * Builds and shows a "go to" dialog listing places: the personal and collaboration spaces first,
 * then the caller's extras. Each entry is either a SpaceType or a FolderItem. show fills a new
 * DropdownMenu's places and its top offset, then shows it through the given fragment manager. The
 * dialog saves both values so it can rebuild after recreation. A tapped row becomes a
 * SpaceLocation that FragmentRedirector.redirectTo opens on the visible page stack of that
 * fragment manager.
 */
package com.cybezo.anim;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The "go to" menu that drops down under the action bar's title: the personal and the
 * collaboration space, then the places the page names (its space, then each folder on its path).
 * Tapping a place opens it in the page stack of the given fragment manager.
 */
public class DropdownMenuMaker {
    private static final DropdownMenuMaker INSTANCE = new DropdownMenuMaker();
    /**
     * Spaces always listed first, in this order; isTopSpace uses the same array to drop them from
     * the extras.
     */
    private static final SpaceType.Type[] TOP_SPACES = {SpaceType.Type.personal_space, SpaceType.Type.collab_space};

    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(View view, int position, String menuText);
    }

    public static DropdownMenuMaker getInstance() {
        return INSTANCE;
    }

    public void show(Context context, FragmentManager manager, View anchor, List<? extends Serializable> extras,
                     OptionDialog.OnDialogStateChangeListener listener) {
        DropdownMenu menu = new DropdownMenu();
        for (SpaceType.Type type : TOP_SPACES) {
            menu.places.add(new SpaceType(type));
        }
        // Extras keep their order; a SpaceType extra naming a top space is skipped so it is not
        // listed twice. For example, extras [personal space, folder A] give the rows personal,
        // collaboration, A.
        if (extras != null) {
            for (Serializable extra : extras) {
                if (!(extra instanceof SpaceType) || !isTopSpace((SpaceType) extra)) {
                    menu.places.add(extra);
                }
            }
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen y of the anchor's bottom edge, so the menu opens just under the anchor.
        menu.top = location[1] + anchor.getHeight();
        menu.setOnDialogStateChangeListener(listener);
        menu.show(manager, "dropdown_menu");
    }

    private static boolean isTopSpace(SpaceType space) {
        for (SpaceType.Type type : TOP_SPACES) {
            // space.type is compared with the enum constant's name, so a SpaceType matches by its
            // type string alone.
            if (type.name().equals(space.type)) {
                return true;
            }
        }
        return false;
    }

    public static class DropdownMenu extends OptionDialog implements OnMenuItemClickedListener {
        private static final String KEY_PLACES = "places";
        private static final String KEY_TOP = "top";

        private final List<Serializable> places = new ArrayList<>();
        private int top;

        @Override
        @SuppressWarnings("unchecked")
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // places is filled by show before the dialog is shown, so an empty list here means the
            // framework recreated this dialog and the saved places must be read back. The saved
            // top is used only in that case, and the current top is the fallback.
            if (savedInstanceState != null && places.isEmpty()) {
                List<Serializable> saved = (List<Serializable>) savedInstanceState.getSerializable(KEY_PLACES);
                if (saved != null) {
                    places.addAll(saved);
                }
                top = savedInstanceState.getInt(KEY_TOP, top);
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            // The places are copied into an ArrayList, a Serializable list that the Bundle can
            // hold.
            outState.putSerializable(KEY_PLACES, new ArrayList<>(places));
            outState.putInt(KEY_TOP, top);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = (LinearLayout) inflater.inflate(R.layout.dropdown_menu, container, false);
            // One row per place in list order; position is copied to a final local so each
            // listener reports its own row.
            for (int i = 0; i < places.size(); i++) {
                final int position = i;
                final TextView row = (TextView) inflater.inflate(R.layout.dropdown_menu_item, list, false);
                row.setText(getPlaceName(places.get(i)));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMenuItemClicked(view, position, row.getText().toString());
                    }
                });
                list.addView(row);
            }
            return list;
        }

        /**
         * The window is placed here, while it exists and before it is drawn: pinned to the top at
         * the saved y offset and full width.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.y = top;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        /**
         * Opens the place in the stack of the page shown in this menu's fragment manager.
         */
        @Override
        public void onMenuItemClicked(View view, int position, String menuText) {
            // A FolderItem opens as a folder; every other place is cast to SpaceType.
            Serializable place = places.get(position);
            SpaceLocation location = place instanceof FolderItem
                    ? new SpaceLocation((FolderItem) place) : new SpaceLocation((SpaceType) place);
            FragmentStackContext page = null;
            // Keeps the last visible fragment that is a FragmentStackContext. If there is none,
            // the tap only dismisses the menu.
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof FragmentStackContext && fragment.isVisible()) {
                    page = (FragmentStackContext) fragment;
                }
            }
            dismiss();
            if (page != null) {
                // null data means the target page gets no extra arguments.
                FragmentRedirector.redirectTo(page, location, null);
            }
        }

        private String getPlaceName(Serializable place) {
            // Spaces take their display name from ItemHolderTools; every other place is read as a
            // BaseItem and shows its name.
            return place instanceof SpaceType
                    ? ItemHolderTools.getSpaceName(getContext(), (SpaceType) place) : ((BaseItem) place).name;
        }
    }
}
