/*
 * Lists favorite media held in a FavoriteMediaDatabase and keeps the list in step with local
 * broadcasts: an added media is appended, and a removed media is dropped and then offered back in
 * a dialog. The receiver is registered in onActivityCreated, and both it and the database are
 * released in onDestroyView. Items enter only through refreshListData and the add and remove
 * calls, because the public setItems is blocked. The removal dialog is a child fragment that keeps
 * the media in its arguments. Its Cancel path reaches back to this widget's database to re-add the
 * media.
 */
package com.brivalor.tritonapp.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivalor.tritonapp.R;
import com.brivalor.tritonapp.app.TdDialogFragment;
import com.brivalor.util.Assert;

import java.util.ArrayList;

public abstract class FavoriteMediaListWidget extends MediaListWidget {
    private BroadcastReceiver mFavoriteReceiver;
    private FavoriteMediaDatabase mMediaDatabase;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFavoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra can be null, and showRemoveFavoriteDialog treats a null media as a
                // failure.
                Bundle mediaBundle = intent.getBundleExtra("com.brivalor.extra.Bundle");

                String action = intent.getAction();
                switch (action) {
                    case "com.brivalor.FavoriteMediaDatabase.action.MEDIA_ADDED":
                        addItem(mediaBundle);
                        break;

                    case "com.brivalor.FavoriteMediaDatabase.action.MEDIA_REMOVED":
                        removeItem(mediaBundle);
                        // The list is updated before the dialog appears, so Cancel restores an
                        // item that is already gone from view.
                        showRemoveFavoriteDialog(mediaBundle);
                        break;

                    default:
                        // The filter below admits only the two actions handled above, so reaching
                        // this branch means an unexpected action.
                        Assert.failUnhandledValue(getTag(), action);
                }
            }
        };

        // Create an IntentFilter that matches our broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivalor.FavoriteMediaDatabase.action.MEDIA_ADDED");
        filter.addAction("com.brivalor.FavoriteMediaDatabase.action.MEDIA_REMOVED");

        // Register for the broadcast
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFavoriteReceiver, filter);

        // -----------------------------------------------------------------------------------------
        // Default sort
        // -----------------------------------------------------------------------------------------
        Bundle sortBundle = new Bundle();
        // The default order is picked by the sort Id passed to sortList.
        sortBundle.putString("Id", "SortByTitle");
        sortList(sortBundle);
    }

    @Override
    public void onDestroyView() {
        // -----------------------------------------------------------------------------------------
        // Unregister favorite broadcast receiver
        // -----------------------------------------------------------------------------------------
        if (mFavoriteReceiver != null) {
            // Pairs with the registration in onActivityCreated, and clearing the field makes a
            // repeated call do nothing.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFavoriteReceiver);
            mFavoriteReceiver = null;
        }

        // -----------------------------------------------------------------------------------------
        // Release the media database
        // -----------------------------------------------------------------------------------------
        if (mMediaDatabase != null) {
            // Once the database is released, an open removal dialog finds it null and Cancel no
            // longer re-adds anything.
            mMediaDatabase.release();
            mMediaDatabase = null;
        }

        super.onDestroyView();
    }

    @Override
    protected void refreshListData() {
        // One database object serves every refresh until onDestroyView releases it.
        if (mMediaDatabase == null)
            mMediaDatabase = new FavoriteMediaDatabase(getActivity());
        // Goes to the superclass directly because this class's own setItems only fails an
        // assertion.
        super.setItems(mMediaDatabase.getAllFavorites());
    }

    @Override
    public void setItems(ArrayList<Bundle> items) {
        // Blocked so the list always mirrors the database plus the broadcasts, never an outside
        // list.
        Assert.fail(getTag(), "Should never be called.");
    }

    private void showRemoveFavoriteDialog(final Bundle media) {
        if (media == null) {
            // If the assertion does not throw, the method still returns before building a dialog.
            Assert.fail();
            return;
        }

        // -----------------------------------------------------------------------------------------
        // Dialog message
        // -----------------------------------------------------------------------------------------
        String dialogMessage = getActivity().getString(R.string.tritonApp_favorites_remove_item_message);

        String mediaTitle = media.getString("Title");
        if (mediaTitle == null)
            mediaTitle = "";
        // Missing values become empty strings. For example, a message "[MEDIA_TITLE] by
        // [ARTIST_NAME]" with title "Song" and no artist becomes "Song by ".
        dialogMessage = dialogMessage.replace("[MEDIA_TITLE]", mediaTitle);

        String artistName = MediaBundle.getArtistName(media);
        if (artistName == null)
            artistName = "";
        dialogMessage = dialogMessage.replace("[ARTIST_NAME]", artistName);

        // -----------------------------------------------------------------------------------------
        // Create dialog
        // -----------------------------------------------------------------------------------------
        FragmentManager fragmentManager = getChildFragmentManager();
        // The widget's own tag names the dialog, so while one removal dialog is open, later
        // removals show none and can only be undone through that first dialog.
        if (fragmentManager.findFragmentByTag(getTag()) != null)
            return;

        TdAlertDialog alertDialog = new RemoveFavoriteDialog(getDialogDefaultLayoutId(), dialogMessage, media);

        alertDialog.show(fragmentManager, getTag());
    }

    public abstract int getDialogDefaultLayoutId();


    /**
     * The removal dialog. Its arguments hold all it shows, and Cancel adds the media back through
     * the widget that shows it, so the fragment manager can recreate it.
     */
    public static class RemoveFavoriteDialog extends TdAlertDialog {
        /**
         * The fragment manager needs a public no-argument constructor to recreate the dialog, and
         * all its state lives in the arguments.
         */
        public RemoveFavoriteDialog() {
        }

        RemoveFavoriteDialog(final int layoutId, final String message, final Bundle media) {
            super(layoutId, message);
            // The arguments are non-null here because the superclass constructor has just set
            // them.
            getArguments().putBundle("Media", media);
        }

        @Override
        protected void onCancelDialog() {
            // The dialog is shown through the widget's child fragment manager, so its parent
            // fragment is the widget.
            FavoriteMediaDatabase mediaDatabase = ((FavoriteMediaListWidget)getParentFragment()).mMediaDatabase;
            // This is null after onDestroyView or before the first refresh, and then Cancel does
            // nothing.
            if (mediaDatabase != null) {
                mediaDatabase.addFavorite(getArguments().getBundle("Media"));
            }
        }
    }

    /**
     * A dialog showing a message with Cancel and OK buttons.
     * You need to override {@code onCancelDialog()}.
     */
    private static abstract class TdAlertDialog extends TdDialogFragment {
        protected TdAlertDialog() {
        }

        protected TdAlertDialog(final int layoutId, final String message) {
            super();
            Bundle arguments = new Bundle();
            arguments.putInt("LayoutId", layoutId);
            arguments.putString("Message", message);
            setArguments(arguments);
        }

        public int getTitleResourceId() {
            return R.string.tritonApp_common_favorites;
        }

        public View onCreateContentView(final LayoutInflater inflater) {
            // The layout comes from the "LayoutId" argument, and each view it lacks is simply
            // skipped.
            View rootView = inflater.inflate(getArguments().getInt("LayoutId"), null);

            if (rootView != null) {
                TextView textMultiMessage = rootView.findViewById(android.R.id.message);
                if (textMultiMessage != null) {
                    textMultiMessage.setText(getArguments().getString("Message"));
                }

                // In this layout button1 is Cancel and button2 is OK.
                Button cancelButton = rootView.findViewById(android.R.id.button1);
                if (cancelButton != null) {
                    cancelButton.setText(R.string.tritonApp_common_cancel);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The media is re-added before the dialog closes, whereas OK only
                            // closes it and leaves the removal in place.
                            onCancelDialog();
                            dismiss();
                        }
                    });
                }

                Button okButton = rootView.findViewById(android.R.id.button2);
                if (okButton != null) {
                    okButton.setText(R.string.tritonApp_common_ok);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            }

            return rootView;
        }

        /**
         * Cancelling by back press or an outside touch also restores the media, while closing
         * through the buttons calls dismiss, which does not pass through here.
         */
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            onCancelDialog();
        }

        /** Override to add onCancel behavior */
        protected abstract void onCancelDialog();
    }
}
